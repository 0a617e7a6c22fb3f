/*
 * Sends the network client's HTTP headers to the page, adding the game biz and a JSON content
 * type. It logs the full header map and then reports the call.
 */
package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.utils.JSONHelper
import org.json.JSONObject

class GetHttpHeaderBridge : BaseCallbackBridge() {

    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?
    ) {
        // The headers are copied into a mutable map so the two entries below can be added. Those
        // keys replace any same-named values from the client.
        val header = ComboNetClient.getHttpHeader().toMutableMap()


        header["x-rpc-game_biz"] = SDKInfo.gameBiz()
        header["Content-Type"] = "application/json"
        // Unlike the sibling bridges, this one replies and logs without checking whether callback
        // is null.
        callback(webView, callback, 0, "", header, webviewType, webviewName)
        WebviewH5Log.h5Report("webview_js_call_combo_get_http_header_callback", webviewName, hashMapOf(
            "http_header" to JSONHelper.toJSONString(header),
        ), webviewType)

        Handler(Looper.getMainLooper()).post {
            WebviewH5Log.jsReport("GetHttpHeaderBridge", webView?.url, webView?.originalUrl, callback)
        }
    }
}
