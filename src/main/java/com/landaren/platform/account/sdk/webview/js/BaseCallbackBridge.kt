/*
 * Base for page bridges that answer a script callback: callback wraps a code, a message and a data
 * map into one JSON object and runs callbackName with it, while jsReport records a host change
 * through PorteH5logUtils.
 */
package com.landaren.platform.account.sdk.webview.js

import android.webkit.WebView

import com.landaren.platform.account.sdk.utils.PorteH5logUtils
import com.landaren.platform.account.sdk.utils.PorteLogUtils

import java.net.URI
import java.util.Locale

import org.json.JSONObject

/**
 * 带回调方法的Bridge
 */
abstract class BaseCallbackBridge : BaseBridge {
    fun callback(
        webView: WebView?,
        callbackName: String?,
        code: Int,//retcode
        msg: String?,
        data: Map<String, Any?>?,
    ) {
        val json = JSONObject()
        json.put("retcode", code)
        // A null or empty message becomes an empty string, so the page always gets a message
        // field.
        json.put("message", if (msg.isNullOrEmpty()) "" else msg)
        json.put("data", checkData(data))
        // Nothing is sent when webView is null; post runs the script on the view's UI thread,
        // where evaluateJavascript belongs.
        webView?.post {
            // The JSON text becomes a script object literal, e.g.
            // cb({"retcode":0,"message":"","data":{}}).
            val script = "$callbackName($json)"
            PorteLogUtils.d("callback script：$script")
            webView.evaluateJavascript(script, null)
        }
    }

    private fun checkData(data: Map<String, Any?>?): JSONObject {
        val json = JSONObject()
        data?.keys?.forEach {
            if (data[it] == null) {
                //java端可能传null，所以给个空字符串
                json.put(it, "")
            } else {
                json.put(it, data[it])
            }
        }
        return json
    }

    /**
     * 记录可能出现的问题
     */
    fun jsReport(type: String, url: String?, originalUrl: String?, callback: String?) {
        val currentHost = parseHost(url)
        val originalHost = parseHost(originalUrl)
        val urlMessage = "$originalHost -> $currentHost"
        val defaultParams = HashMap<String, String?>().apply {
            put("event", "js_report")
            put("msg", callback)
            put("tk_message", urlMessage)
        }

        PorteH5logUtils.report(
                scene = "webview",
                type = type,
                params = defaultParams
        )
    }

    private fun parseHost(url: String?): String {
        if (url.isNullOrEmpty()) return ""
        return try {
            // A URL with no host, such as a relative path, gives a null host, so lowercase throws
            // and the catch returns an empty string.
            URI(url).host.lowercase(Locale.ROOT)
        } catch (e: Exception) {
            ""
        }
    }
}
