/*
 * Exercises three JavaScript bridges against a WebView placed in a Robolectric activity.
 * GetHttpHeaderBridge answers the page with the client's common HTTP headers by evaluating a
 * callback script, and logs a js_report record to H5LogProxy. EventCallbackBridge applies a
 * realName event to the saved account whose mid matches, and reaches its listener on a later
 * main-looper turn. WebNotifyBridge passes the notify fields to its callback and logs them. Each
 * test notes the H5LogProxy record count first, so only the records it caused are checked.
 */
package com.landaren.platform.account.sdk.webview.js

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.trace.H5LogProxy
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.platform.account.sdk.PorteAccountManager
import com.landaren.platform.account.sdk.passport.PassportPlatform
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountWebBridgesTest {
    // a WebView runs posted work once it is attached to a window
    private val webView = Robolectric.buildActivity(Activity::class.java).setup().get().let { activity ->
        WebView(activity).also { activity.setContentView(it) }
    }

    /**
     * Bridges post their answers to the main looper, so results appear only after this runs the
     * queued work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun headersReachThePageAndOnlyHostsAreReported() {
        // The host has uppercase letters and the query carries a ticket; the report checked below
        // must hold only the lowercased host.
        webView.loadUrl("https://Page.example.com/pay?ticket=secret")
        val before = H5LogProxy.records.size
        // The callback name "onHeader" frames the answer, so the script evaluated is
        // onHeader(<json>).
        GetHttpHeaderBridge().invoke(webView, null, "onHeader")
        idle()

        val script = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(script, script.startsWith("onHeader(") && script.endsWith(")"))
        val answer = JSONObject(script.removePrefix("onHeader(").removeSuffix(")"))
        assertEquals(0, answer.getInt("retcode"))
        val data = answer.getJSONObject("data")
        assertEquals("application/json", data.getString("Content-Type"))
        // Every common header except Content-Type, which must be application/json in the answer,
        // has to be copied with its own value.
        ComboNetClient.getHttpHeader().filterKeys { it != "Content-Type" }
            .forEach { (key, value) -> assertEquals(value, data.getString(key)) }

        val report = H5LogProxy.records.drop(before).single { it["event"] == "js_report" }
        assertEquals("GetHttpHeaderBridge", report["type"])
        // Both sides of the message are the lowercased page host, with no path or query, so the
        // ticket never reaches the log.
        assertEquals("page.example.com -> page.example.com", report["tk_message"])
    }

    @Test
    fun realNameEventUpdatesTheSavedAccountOfItsMidAndReachesTheListener() {
        // the player signs in through the DouYin cloud sign-in
        PassportPlatform.loginByDouYinCloud("gp.douyin-7.n1", object : LoginCallback {
            override fun onSuccess(uid: String?, channelToken: String?, isGuest: Boolean, isNewAccount: Boolean, isCloudLogin: Boolean) {}
            override fun onFailed(code: Int, msg: String?) {}
            override fun onCancel() {}
        })
        idle()
        // This uid is the mid that the realName data must carry to update the saved account.
        val mid = MDKAccountManager.getCurrentAccount()!!.uid
        val events = mutableListOf<WebEventData>()
        val bridge = EventCallbackBridge()
        bridge.setOnEventListener(object : IEventCallback {
            override fun onEvent(data: WebEventData) {
                events += data
            }
        })
        val realName = """{"need_real_person":true,"token":{"token_type":1,"token":"t1"},"user_info":{"mid":"$mid"}}"""
        bridge.invoke(webView, JSONObject().put("type", "realName").put("retcode", 0).put("data", realName), "cb")

        // The saved account is updated inside invoke, before any looper work runs.
        val saved = PorteAccountManager.getCurrentAccount()!!
        assertEquals(mid, saved.mid)
        assertTrue(saved.needRealPerson)
        assertEquals("t1", saved.tokenEntity?.token)
        // The listener, however, is reached only once the main looper runs.
        assertTrue(events.isEmpty())
        idle()
        assertEquals(listOf(WebEventData("realName", 0, realName)), events)

        // another account's answer leaves the current one alone
        val other = realName.replace(mid, "7").replace("true", "false")
        bridge.invoke(webView, JSONObject().put("type", "realName").put("retcode", 0).put("data", other), "cb")
        assertTrue(PorteAccountManager.getCurrentAccount()!!.needRealPerson)
    }

    @Test
    fun notifyReachesItsCallbackWithMinusOneForABadCode() {
        val got = mutableListOf<WebNotifyData>()
        val bridge = WebNotifyBridge(object : IWebNotifyCallback {
            override fun onNotify(data: WebNotifyData) {
                got += data
            }
        })
        val before = H5LogProxy.records.size
        // retcode is the non-numeric "x", which must be turned into -1 rather than failing.
        bridge.invoke(
            webView,
            JSONObject().put("type", "bind").put("retcode", "x").put("message", "m").put("scene", "s")
                .put("action_type", "a").put("action_ticket", "tk").put("data", "{}"),
            "cb",
        )
        idle()

        // Fields in order: type, retcode, message, scene, action_type, action_ticket, data.
        val expected = WebNotifyData("bind", -1, "m", "s", "a", "tk", "{}")
        assertEquals(listOf(expected), got)
        // Exactly one new record is expected, typed js_call_notify, whose data is the notify
        // data's toString.
        val record = H5LogProxy.records.drop(before).single()
        assertEquals("js_call_notify", record["type"])
        assertEquals(expected.toString(), record["data"])
    }
}
