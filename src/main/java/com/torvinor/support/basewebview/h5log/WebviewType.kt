/*
 * Lists how a WebView may be opened; only the activity type exists.
 */
package com.torvinor.support.basewebview.h5log

/** How the WebView was opened, as written to the records. */
enum class WebviewType(val webviewType: String) {
    WEBVIEW_TYPE_ACTIVITY("activity"),
}
