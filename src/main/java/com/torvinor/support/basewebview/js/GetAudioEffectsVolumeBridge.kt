/*
 * Answers a JS bridge request with the current audio-effects volume from WebViewVolume. It logs
 * the returned value and then reports the bridge call itself.
 */
package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.support.basewebview.WebViewVolume
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/**
 *  获取Combo的音效音量
 */
class GetAudioEffectsVolumeBridge : BaseCallbackBridge() {

    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?
    ) {

        // With no callback ID there is nothing to answer, so the callback and h5Report are
        // skipped, but the jsReport below still runs.
        if (callback != null) {
            callback(webView, callback, 0, "", mutableMapOf(
                "volume" to WebViewVolume.webViewAudioEffectsVolume
            ),
                webviewType, webviewName
            )
            WebviewH5Log.h5Report("webview_js_call_combo_get_audio_effects_volume_callback", webviewName, hashMapOf(
                "volume" to WebViewVolume.webViewAudioEffectsVolume.toString(),
            ), webviewType)
        }
        // WebView url getters belong on the main thread, so the read is posted there and happens
        // after invoke has returned.
        Handler(Looper.getMainLooper()).post {
            WebviewH5Log.jsReport("GetAudioEffectsVolumeBridge", webView?.url, webView?.originalUrl, callback)
        }
    }
}
