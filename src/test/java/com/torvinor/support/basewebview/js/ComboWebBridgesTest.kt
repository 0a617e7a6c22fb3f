/*
 * Invokes each JS bridge against a WebView attached to a Robolectric activity and parses the
 * script it evaluates. The parsed script must be callback(json), and its JSON carries the volume,
 * header, share and memory data. With no WebView, the memory bridge must instead log a retcode -1
 * reply under BaseCallbackBridge.TAG and add no H5 log record.
 */
package com.torvinor.support.basewebview.js

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.trace.H5LogProxy
import com.torvinor.support.basewebview.WebViewVolume
import com.torvinor.support.basewebview.h5log.WebviewType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ComboWebBridgesTest {
    // a WebView runs posted work once it is attached to a window
    private val webView = Robolectric.buildActivity(Activity::class.java).setup().get().let { activity ->
        WebView(activity).also { activity.setContentView(it) }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idles the looper so the bridge's posted evaluation runs. For callback fx and script
     * fx({...}), it strips fx( and the last ) and parses the rest.
     */
    private fun answer(bridge: BaseCallbackBridge, callback: String): JSONObject {
        bridge.invoke(webView, null, callback, WebviewType.WEBVIEW_TYPE_ACTIVITY, "page")
        idle()
        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("$callback(") && script.endsWith(")"))
        return JSONObject(script.substring(callback.length + 1, script.length - 1))
    }

    @Test
    fun eachBridgeAnswersThePage() {
        // The bridges read these shared WebViewVolume values when invoked, so they are set first.
        WebViewVolume.webViewAudioEffectsVolume = 30
        WebViewVolume.webViewBgmVolume = 70
        assertEquals(30, answer(GetAudioEffectsVolumeBridge(), "fx").getJSONObject("data").getInt("volume"))
        assertEquals(70, answer(GetBgmVolumeBridge(), "bgm").getJSONObject("data").getInt("volume"))

        val headers = answer(GetHttpHeaderBridge(), "hd").getJSONObject("data")
        assertEquals(SDKInfo.gameBiz(), headers.getString("x-rpc-game_biz"))
        assertEquals("application/json", headers.getString("Content-Type"))

        // platforms holds the string "[]", not a JSON array.
        assertEquals("[]", answer(GetShareChannelBridge(), "share").getJSONObject("data").getString("platforms"))

        val memory = answer(GetMemoryBridge(), "mem")
        assertEquals(0, memory.getInt("retcode"))
        // Only a positive heap figure is checked, since the value depends on the JVM.
        assertTrue(memory.getJSONObject("data").getLong("availableJavaHeapMemory") > 0)
    }

    @Test
    fun memoryWithoutWebViewAnswersMinusOneAndReportsNothing() {
        val before = H5LogProxy.records.size
        // With a null WebView, nothing is evaluated, so the reply is read from the log instead.
        GetMemoryBridge().invoke(null, null, "mem", WebviewType.WEBVIEW_TYPE_ACTIVITY, "page")
        idle()

        val sent = ShadowLog.getLogsForTag(BaseCallbackBridge.TAG).last().msg
        assertTrue(sent, sent.contains("""mem({"retcode":-1,"message":"webview is null""""))
        assertEquals(before, H5LogProxy.records.size)
    }
}
