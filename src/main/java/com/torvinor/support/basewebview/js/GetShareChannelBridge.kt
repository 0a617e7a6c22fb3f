/*
 * Tells the page which share channels the share module reports as usable. It then logs that same
 * value and reports the call.
 */
package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.combo.framework.ComboInternal
import org.json.JSONArray
import org.json.JSONObject

class GetShareChannelBridge : BaseCallbackBridge() {

    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?
    ) {

        if (callback != null) {
            // If the share module or its answer is null, the page receives "[]", the text of an
            // empty JSON array, instead of null.
            val platforms = ComboInternal.shareInternal()?.usableShareChannel() ?: JSONArray().toString()
            callback(webView, callback, 0, "", mutableMapOf(
                "platforms" to platforms),
                webviewType, webviewName
            )
            WebviewH5Log.h5Report("webview_js_call_combo_get_share_channel_callback", webviewName, hashMapOf(
                "share_channel" to platforms,
            ), webviewType)
        }
        // The jsReport is posted to the main looper whether or not a callback ID was given, so the
        // WebView URLs are read on that thread.
        Handler(Looper.getMainLooper()).post {
            WebviewH5Log.jsReport("GetShareChannelBridge", webView?.url, webView?.originalUrl, callback)
        }
    }
}
