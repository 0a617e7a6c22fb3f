/*
 * Covers ThirdSDKRepository, which starts third-party payments through startAliPay, startWeChatPay
 * and startWeChatPayWithWeb and gives each result to an IThirdPayCallBack. Answers are stored as
 * strings, and KibanaTrack records are reduced to their pay_platform_stage, so tests compare
 * ordered lists. The repository holds state between calls: a waiting callback, and a weak
 * reference to the WeChat pay WebView. tearDown therefore clears it, resets LasionConfig.wxApi and
 * destroys the activity. Most starts need a running activity, and calls made before one exists
 * fail with their own codes.
 */
package com.landaren.sdk.payplatform.cashier.repository

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.landaren.sdk.payplatform.Lasion
import com.landaren.sdk.payplatform.LasionConfig
import com.landaren.sdk.payplatform.caller.LasionEnv
import com.landaren.sdk.payplatform.cashier.webview.wechat.WXPayWebClient
import com.landaren.sdk.payplatform.kibana.KibanaTrack
import com.landaren.sdk.payplatform.report.FailType
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.torvinor.module.pay.platform.impl.PayComboSupportApiImpl
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class ThirdSDKRepositoryTest {
    /** Every answer a callback got, as "kind type code msg". */
    private val answers = mutableListOf<String>()
    /**
     * Maps each outcome to one string; failures keep type and code but drop msg, so e.g. type 1
     * with code "7800" becomes "failed 1 7800".
     */
    private val callback = object : IThirdPayCallBack {
        override fun onSuccess(memo: String?, result: String?) { answers += "success" }
        override fun onCancel(memo: String?, result: String?) { answers += "cancel" }
        override fun onFailed(type: Int, code: String?, msg: String?, result: String?) {
            answers += "failed $type $code"
        }
    }
    /**
     * Only the pay_platform_stage of each record, in the order reported.
     */
    private val stages = mutableListOf<Any?>()
    private var controller: ActivityController<Activity>? = null

    @Before
    fun setUp() {
        KibanaTrack.comboKibanaRecord { stages += it["pay_platform_stage"] }
    }

    @After
    fun tearDown() {
        // clear drops any waiting callback and destroys the held pay WebView, as the last check of
        // weChatWebPay shows.
        ThirdSDKRepository.clear()
        LasionConfig.wxApi = null
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * Keeps the controller so tearDown can pause, stop and destroy the activity.
     */
    private fun startActivity(): Activity =
        Robolectric.buildActivity(Activity::class.java).setup().also { controller = it }.get()

    /**
     * Expected answer for a CUSTOM_DEFINED_TYPE failure with the given code.
     */
    private fun custom(code: String) = "failed ${FailType.CUSTOM_DEFINED_TYPE.value} $code"

    @Test
    fun aliPayMapsTheSdkAnswer() {
        startActivity()
        // the SDK answers 5000 (duplicate request) unless 3 s have passed since its last call
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        ThirdSDKRepository.startAliPay("app_id=1&method=alipay.trade.app.pay&sign=x", callback)
        // Polls for up to 120 s of real time, running the main looper every 50 ms, because the SDK
        // answers from its own thread.
        val deadline = System.currentTimeMillis() + 120_000
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // no network here: the SDK's own status 4000 is passed on as a third-party failure
        assertEquals(listOf("failed ${FailType.THIRD_DEFINED_TYPE.value} 4000"), answers)
        // One stage when the payment starts and one when its result comes back.
        assertEquals(listOf("start_third_pay", "third_pay_result"), stages)
    }

    @Test
    fun earlyFailures() {
        // These three run before any activity exists and fail with 7500, 7600 and 7900 in turn.
        ThirdSDKRepository.startAliPay("app_id=1", callback)
        ThirdSDKRepository.startWeChatPay("{}", callback)
        ThirdSDKRepository.startWeChatPayWithWeb("https://pay.example/h5", callback)
        startActivity()
        // With an activity, an empty order string gives 7700, null or malformed JSON gives 7800,
        // an unsent request gives 7801 and an empty URL gives 7800.
        ThirdSDKRepository.startAliPay("", callback)
        ThirdSDKRepository.startWeChatPay(null, callback)
        ThirdSDKRepository.startWeChatPay("{not json", callback)
        // no WeChat app here: the real SDK does not send the request
        ThirdSDKRepository.startWeChatPay("""{"appId":"wx1","prepayId":"p1"}""", callback)
        ThirdSDKRepository.startWeChatPayWithWeb("", callback)
        assertEquals(
            listOf("7500", "7600", "7900", "7700", "7800", "7800", "7801", "7800").map { custom(it) },
            answers
        )
        // Most early failures report no stage; only these two appear.
        assertEquals(listOf("start_third_pay", "start_wechat_pay_failed"), stages)
    }

    @Test
    fun weChatAppPayAnswersOnce() {
        val activity = startActivity()
        val sent = mutableListOf<BaseReq>()
        // init builds LasionConfig.wxApi, which is wrapped below.
        Lasion.init(activity.application, "wx1", "biz", LasionEnv.PROD, PayComboSupportApiImpl())
        // the api that init configured, with WeChat's answer to sendReq (no WeChat app here)
        val configured = LasionConfig.wxApi!!
        // The proxy records every sendReq and returns true, so the repository treats the request
        // as sent; all other methods go to the configured api.
        LasionConfig.wxApi = Proxy.newProxyInstance(
            IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)
        ) { _, method, args ->
            if (method.name == "sendReq") true.also { sent += args[0] as BaseReq } else method.invoke(configured, *args.orEmpty())
        } as IWXAPI
        val json = """{"appId":"wx1","partnerId":"pa","prepayId":"pp","nonceStr":"n",
            "timeStamp":"1","package":"Sign=WXPay","sign":"s"}"""

        // Starts one payment, then delivers two responses with the same errCode. The callback is
        // dropped after the first answer, so the second must add nothing, and the list holds just
        // this round's answers.
        fun answer(errCode: Int, resp: PayResp = PayResp()): List<String> {
            answers.clear()
            ThirdSDKRepository.startWeChatPay(json, callback)
            ThirdSDKRepository.wxCallBack(resp.apply { this.errCode = errCode })
            ThirdSDKRepository.wxCallBack(PayResp().apply { this.errCode = errCode })
            return answers.toList()
        }
        assertEquals(listOf("success"), answer(0))
        // Only the first round is inspected: every JSON field lands on the PayReq, "package"
        // becoming packageValue.
        val req = sent.single() as PayReq
        assertEquals(listOf("wx1", "pa", "pp", "n", "1", "Sign=WXPay", "s"),
            listOf(req.appId, req.partnerId, req.prepayId, req.nonceStr, req.timeStamp, req.packageValue, req.sign))
        // errCode -2 maps to a cancel, and -1 to a third-party failure carrying -1 as its code.
        assertEquals(listOf("cancel"), answer(-2))
        assertEquals(listOf("failed ${FailType.THIRD_DEFINED_TYPE.value} -1"), answer(-1))

        // another kind of response only drops the waiting callback
        answers.clear()
        ThirdSDKRepository.startWeChatPay(json, callback)
        // A response that is not a PayResp drops the waiting callback unanswered, so the PayResp
        // after it reaches nobody either.
        ThirdSDKRepository.wxCallBack(SendAuth.Resp())
        ThirdSDKRepository.wxCallBack(PayResp())
        assertEquals(emptyList<String>(), answers)
    }

    @Test
    fun weChatWebPay() {
        val activity = startActivity()
        ThirdSDKRepository.startWeChatPayWithWeb("https://pay.example/h5?prepay=1", callback)
        // The repository keeps the pay WebView in a static WeakReference field, read here by
        // reflection.
        val field = ThirdSDKRepository::class.java.getDeclaredField("mCurrentWXPayWebView")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val webView = (field.get(null) as WeakReference<WebView>).get()!!
        val shadowWeb = shadowOf(webView)
        assertEquals("https://pay.example/h5?prepay=1", shadowWeb.lastLoadedUrl)
        // The first load carries a Referer header, and later loads through the client must repeat
        // it.
        assertEquals("https://cashier.example", shadowWeb.lastAdditionalHttpHeaders["Referer"])
        val client = shadowWeb.webViewClient as WXPayWebClient

        // the pay page's weixin:// link goes to WeChat; other links keep the Referer
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"))
        // The intercepted weixin link is sent out as an ACTION_VIEW intent carrying the same URL.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("weixin://wap/pay?prepayid=1", intent.dataString)
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(webView, "https://pay.example/next")
        assertEquals("https://pay.example/next", shadowWeb.lastLoadedUrl)
        assertEquals("https://cashier.example", shadowWeb.lastAdditionalHttpHeaders["Referer"])
        assertEquals(emptyList<String>(), answers)

        // WeChat missing, then a load error: each fails the payment
        shadowOf(activity.application).checkActivities(true)
        @Suppress("DEPRECATION")
        client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=2")
        // A load error on the pay page fails the payment with 7902.
        @Suppress("DEPRECATION")
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://pay.example/h5")
        assertEquals(listOf(custom("7901"), custom("7902")), answers)
        assertEquals(
            listOf(
                "start_third_pay_h5_wechat",
                "start_third_pay_h5_wechat_intent_error",
                "start_third_pay_h5_wechat_load_error"
            ),
            stages
        )

        // clear must destroy the held WebView.
        ThirdSDKRepository.clear()
        assertTrue(shadowWeb.wasDestroyCalled())
    }
}
