/*
 * Builds webview log records and hands them to H5LogProxy. h5Report turns an event's message map
 * into one JSON string and removes ticket or token text from any url entry. jsReport reduces two
 * URLs to their lowercased hosts to describe a JS bridge call. Both fill a string map whose module
 * is "webview" before recording it.
 */
package com.torvinor.support.basewebview.h5log

import com.landaren.combo.trace.H5LogProxy
import java.net.URI
import java.util.Locale
import org.json.JSONObject

object WebviewH5Log {

    fun h5Report(eventName: String, webviewName: String?, eventMsg: Map<String, Any?>? = mutableMapOf(), webviewType: WebviewType? = WebviewType.WEBVIEW_TYPE_ACTIVITY) {
        val comboParam = JSONObject()
        eventMsg?.forEach { entry ->
            if (entry.key == "url") {
                // Any exception while trimming leaves the url key out of combo_param entirely.
                try {
                    val url = "${entry.value}"
                    if (url.contains("ticket=") || url.contains("token=")) {
                        // indexOfAny finds the first marker, then lastIndexOf searches backward
                        // from it for "?". For "host/p?x=1&token=abc" the stored value becomes
                        // "host/p". If no "?" precedes the marker, substring receives -1 and
                        // throws, and the catch drops the entry.
                        comboParam.put(entry.key, url.substring(0, url.lastIndexOf("?", url.indexOfAny(listOf("ticket=", "token=")))))   // 去除 ticket/token，截取到其前面最后一个?号
                    } else {
                        comboParam.put(entry.key, url)
                    }
                } catch (e: Exception) {

                }
            } else {
                // Non-url values go through a string template, so a null value is stored as the
                // text "null".
                comboParam.put(entry.key, "${entry.value}")
            }
        }
        // webview_name is always written after the message entries, so it replaces any
        // webview_name key in eventMsg. It is an empty string when the name is null or empty.
        if (webviewName.isNullOrEmpty()) {
            comboParam.put("webview_name", "")
        } else {
            comboParam.put("webview_name", webviewName)
        }
        val reportMap = HashMap<String, String?>()
        reportMap["module"] = "webview"
        reportMap["event"] = eventName
        // A null webviewType records an empty string instead of leaving the key out.
        reportMap["webview_type"] = webviewType?.webviewType ?: ""        // 记录webview获取方式
        reportMap["combo_param"] = comboParam.toString()
        H5LogProxy.recordEvent(reportMap)
    }


    /**
     * alarm - 告警日志接口
     *
     * @param tkCode    告警码
     * @param tkMessage 告警信息
     * @param extraData 额外参数
     */
    fun alarm(tkCode: Int, tkMessage: String, extraData: Map<String, Any?>?) {
        H5LogProxy.alarm(tkCode, tkMessage, extraData)
    }

    /**
     * 用于上报js调用情况
     *
     * @param type     jsbridge方法name，例如：GetUserInfoBridge
     * @param url      可以传webview的url
     * @param originalUrl 可以传webview的originalUrl
     * @param callback 当前JSBridge传出的callback回调ID
     */
    fun jsReport(type: String, url: String?, originalUrl: String?, callback: String?) {
        // Only hosts are logged, so paths and query strings from either URL stay out of the
        // record.
        val urlShort = parseHost(url)
        val urlOriginalShort = parseHost(originalUrl)
        // Reads as original host then current host, e.g. "a.com -> b.com", or " -> " when neither
        // parses.
        val tkMessage = "$urlOriginalShort -> $urlShort"
        val reportMap = HashMap<String, String?>()
        reportMap["module"] = "webview"
        reportMap["event"] = "js_report"
        reportMap["function"] = type
        reportMap["msg"] = callback
        reportMap["tk_message"] = tkMessage
        H5LogProxy.recordEvent(reportMap)
    }

    /**
     * 解析域名
     */
    private fun parseHost(url: String?): String {
        if (url.isNullOrEmpty()) {
            return ""
        }
        return try {
            val uri = URI(url)
            // uri.host is null for input without an authority, such as a relative path, and
            // calling lowercase on it throws. That exception is caught like a parse failure and
            // yields "".
            uri.host.lowercase(Locale.ROOT)
        } catch (e: Exception) {
            ""
        }
    }

}
