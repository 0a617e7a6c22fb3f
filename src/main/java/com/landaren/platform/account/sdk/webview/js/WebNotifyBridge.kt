/*
 * Turns a notify message from an H5 page into WebNotifyData, passing string fields through and
 * converting retcode to an int. It then queues the data for the constructor-supplied callback on
 * the main thread and reports it to the H5 log.
 */
package com.landaren.platform.account.sdk.webview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView

import com.landaren.platform.account.sdk.utils.PorteH5logUtils

import org.json.JSONObject

/**
 * 指定页面在H5端的消息通知
 */
internal class WebNotifyBridge(private val callback: IWebNotifyCallback) : BaseCallbackBridge() {

    override fun invoke(webView: WebView?, data: JSONObject?, callbackName: String?) {
        // optString gives an empty string for missing keys, so fields are null only when data is
        // null.
        val type = data?.optString("type")
        val retcode = data?.optString("retcode")
        val message = data?.optString("message")
        val scene = data?.optString("scene")
        val actionType = data?.optString("action_type")
        val actionTicket = data?.optString("action_ticket")
        val datas = data?.optString("data")
        // An absent, empty or non-integer retcode becomes -1; for example "12" gives 12.
        val notifyData = WebNotifyData(
                type = type,
                retCode = retcode?.let { c -> if (c.isEmpty()) -1 else c.toIntOrNull() ?: -1 } ?: -1,
                message = message,
                scene = scene,
                actionType = actionType,
                actionTicket = actionTicket,
                datas = datas,
        )
        // onNotify is only queued here, so it may run after the log report below.
        Handler(Looper.getMainLooper()).post {
            callback.onNotify(notifyData)
        }

        PorteH5logUtils.report(
                scene = "webview",
                type = "js_call_notify",
                params = mapOf(
                        "data" to notifyData.toString()
                )
        )
    }
}
