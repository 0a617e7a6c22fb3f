/*
 * Returns the current background-music volume from WebViewVolume to the calling page, logs it, and
 * then reports the bridge call.
 */
package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.support.basewebview.WebViewVolume
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

class GetBgmVolumeBridge : BaseCallbackBridge() {

    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?
    ) {

        // A null callback skips both the reply and the h5Report. The posted jsReport runs either
        // way.
        if (callback != null) {
            callback(webView, callback, 0, "", mutableMapOf(
                "volume" to WebViewVolume.webViewBgmVolume),
                webviewType, webviewName
            )
            WebviewH5Log.h5Report("webview_js_call_combo_get_bgm_volume_callback", webviewName, hashMapOf(
                "volume" to WebViewVolume.webViewBgmVolume.toString(),
            ), webviewType)
        }
        // Posted to the main looper because the block reads WebView url and originalUrl, which
        // must be read on that thread.
        Handler(Looper.getMainLooper()).post {
            WebviewH5Log.jsReport("GetBgmVolumeBridge", webView?.url, webView?.originalUrl, callback)
        }
    }
}
