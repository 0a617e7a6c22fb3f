/*
 * Reports the remaining Java heap and device RAM to the page, along with the begin values held by
 * AutoTestConfig. Every reply carries the same five keys. The failure replies send code -1 with
 * all values zero, so the page can read the fields the same way whichever path ran.
 */
package com.torvinor.support.basewebview.js

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.torvinor.support.basewebview.autotest.AutoTestConfig
import com.torvinor.support.basewebview.h5log.WebviewH5Log
import com.torvinor.support.basewebview.h5log.WebviewType
import com.landaren.platform.utilities.XDeviceUtils
import org.json.JSONObject

class GetMemoryBridge : BaseCallbackBridge() {

    override fun invoke(
        webView: WebView?,
        data: JSONObject?,
        callback: String?,
        webviewType: WebviewType?,
        webviewName: String?
    ) {
        if (callback != null) {
            try {
                // The RAM query needs the WebView's context. A null WebView gets a -1 reply and an
                // early return, which also skips the jsReport at the end.
                if (webView == null) {
                    callback(webView, callback, -1, "webview is null", mutableMapOf(
                        "availableJavaHeapMemory" to 0,
                        "availableMemory" to 0,
                        "beginMemory" to 0,
                        "beginJavaHeapMemory" to 0,
                        "beginTime" to 0
                    ), webviewType, webviewName)

                    return
                }

                var availableJavaHeapMemory = 0L
                // Negative readings are clamped to 0. Other readings are divided by 1024 twice
                // with integer division, e.g. 268435456 becomes 256 and 1048575 becomes 0.
                XDeviceUtils.getJavaHeapMemRemaining().apply {
                    if (this < 0L) {
                        availableJavaHeapMemory = 0L
                    } else {
                        availableJavaHeapMemory = this / 1024 / 1024
                    }
                }

                var availableMemory = 0L
                XDeviceUtils.getRamSpaceRemaining(webView.context).apply {
                    if (this < 0L) {
                        availableMemory = 0L
                    } else {
                        availableMemory = this / 1024 / 1024
                    }
                }
                callback(webView, callback, 0, "", mutableMapOf(
                    "availableJavaHeapMemory" to availableJavaHeapMemory,
                    "availableMemory" to availableMemory,
                    "beginMemory" to AutoTestConfig.beginMemory,
                    "beginJavaHeapMemory" to AutoTestConfig.beginJavaHeapMemory,
                    "beginTime" to AutoTestConfig.beginTime
                ), webviewType, webviewName)
            } catch (throwable: Throwable) {
                callback(webView, callback, -1, throwable.message, mutableMapOf(
                    "availableJavaHeapMemory" to 0,
                    "availableMemory" to 0,
                    "beginMemory" to 0,
                    "beginJavaHeapMemory" to 0,
                    "beginTime" to 0
                ), webviewType, webviewName)
            }
        }
        // This runs after both a successful reply and a caught failure, posted so the WebView URLs
        // are read on the main thread.
        Handler(Looper.getMainLooper()).post {
            WebviewH5Log.jsReport("GetMemoryBridge", webView?.url, webView?.originalUrl, callback)
        }
    }
}
