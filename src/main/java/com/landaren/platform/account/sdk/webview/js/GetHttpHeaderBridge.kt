/*
 * Answers an H5 request for HTTP headers. It copies the shared request headers, sets Content-Type
 * to application/json, and returns them through the named JS callback with code 0.
 */
package com.landaren.platform.account.sdk.webview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

import com.landaren.platform.account.sdk.network.RequestUtils

import org.json.JSONObject

/**
 * 用于H5获取请求头
 */
class GetHttpHeaderBridge : BaseCallbackBridge() {
    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        val header = RequestUtils.getHeader().toMutableMap()
        header["Content-Type"] = "application/json"
        callback(
            webView,
            callbackName,
            0,
            "",
            header
        )
        // WebView url and originalUrl must be read on the main thread.
        Handler(Looper.getMainLooper()).post {
            jsReport("GetHttpHeaderBridge", webView?.url, webView?.originalUrl, callbackName)
        }
    }
}
