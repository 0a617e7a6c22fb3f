/*
 * Base for page-callable bridges. Subclasses implement invoke and answer through callback, which
 * builds the reply JSON, logs the script and runs it in the page.
 */
package com.torvinor.support.basewebview.js

import android.util.Log
import android.webkit.WebView
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject

/**
 * A page call that answers through a script callback.
 */
abstract class BaseCallbackBridge {

    abstract fun invoke(webView: WebView?, data: JSONObject?, callback: String?, webviewType: WebviewType?, webviewName: String?)

    /** Calls `callbackName({"retcode":code,"message":msg,"data":{...}})` in the page; null values are sent as "". */
    fun callback(
        webView: WebView?,
        callbackName: String?,
        code: Int,
        msg: String?,
        data: Map<String, Any?>?,
        webviewType: WebviewType?,
        webviewName: String?,
    ) {
        val dataJson = JSONObject()
        // A null map gives an empty data object. For example, code 0, msg null and data {a=null}
        // sent to cb yield cb({"retcode":0,"message":"","data":{"a":""}}).
        data?.forEach { (key, value) -> dataJson.put(key, value ?: "") }
        val json = JSONObject()
        json.put("retcode", code)
        json.put("message", msg ?: "")
        json.put("data", dataJson)
        val script = "$callbackName($json)"
        Log.d(TAG, "${webviewType?.webviewType} $webviewName callback: $script")
        // Posting runs evaluateJavascript on the view's UI thread; with a null webView the script
        // is only logged.
        webView?.post {
            webView.evaluateJavascript(script, null)
        }
    }

    companion object {
        const val TAG = "BaseCallbackBridge"
    }
}
