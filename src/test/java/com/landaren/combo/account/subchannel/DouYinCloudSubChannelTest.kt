/*
 * Robolectric tests of the cloud sub-channel's init, sign-in, pay and exit. A MockWebServer plays
 * the SDK's order server: create requests are answered from createAnswer and their bodies kept,
 * while check requests take queued answers or a busy failure, and checkGate can hold a check in
 * flight. Host behaviour comes from static fields the tests set, and each answer the sub-channel
 * gives is kept as a short line in Answers. Answers and records arrive through the main looper, so
 * tests idle it with awaitMain and read H5LogProxy records.
 */
package com.landaren.combo.account.subchannel

import android.app.Activity
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK
import com.bytedance.ttgame.tob.optional.cloudgame.impl.CloudGameServiceImpl
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.info.ThirdPartyCloudGameDeviceInfo
import com.landaren.combo.trace.H5LogProxy
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DouYinCloudSubChannelTest {
    /**
     * Started in setUp on a free port; its root URL becomes the SDK base URL.
     */
    private val server = MockWebServer()
    /**
     * Bodies of create-order requests, in arrival order; the queue is concurrent because the
     * server's threads add to it.
     */
    private val orderBodies = ConcurrentLinkedQueue<String>()
    /**
     * Queued data for successive order checks; an empty queue makes the check answer with the busy
     * failure.
     */
    private val checkAnswers = ConcurrentLinkedQueue<String>()
    @Volatile
    private var checkGate = CountDownLatch(0)
    @Volatile
    private var createAnswer = """{"order_no":"DY1","amount":"600","goods_id":"g1","encode_order":"enc"}"""

    /** Collects what the sub-channel answers, as short lines. */
    private class Answers : IInvokeCallback, LoginCallback, ICloudSubChannelModule.ICloudInitCallback {
        val got = mutableListOf<String>()
        /**
         * Keeps code and tips but not msg, so an answer with no tip is written as, for example,
         * -108 null.
         */
        override fun callback(code: Int, msg: String?, tips: String?) { got += "$code $tips" }
        override fun callbackSuccess(msg: String?, vararg data: Pair<String, Any?>) { got += "paid $msg" }
        /**
         * isNewAccount is left out of the line.
         */
        override fun onSuccess(uid: String?, channelToken: String?, isGuest: Boolean, isNewAccount: Boolean, isCloudLogin: Boolean) {
            got += "login $uid $channelToken $isGuest $isCloudLogin"
        }
        override fun onFailed(code: Int, msg: String?) { got += "failed $code $msg" }
        override fun onCancel() { got += "cancel" }
        override fun onSuccess() { got += "init" }
    }

    @Before
    fun setUp() {
        // Static flags would otherwise carry over from the previous test, so init and login state
        // is reset through reflection.
        setField(DouYinCloudSubChannel::class.java, "initSuccess", false)
        setField(DouYinCloudManager::class.java, "initDeviceSuccess", false)
        setField(DouYinCloudManager::class.java, "douyinLoginResult", null)
        // Default host: running in the cloud, init succeeds, two device ids, a signed-in host user
        // and no cancel.
        GBCommonSDK.runningCloud = true
        GBCommonSDK.initError = null
        CloudGameServiceImpl.deviceIds = mapOf("oaid" to "cloud-oaid", "androidId" to "cloud-android")
        CloudGameServiceImpl.douyinUser = "player"
        CloudGameServiceImpl.signInCancelled = false
        // No account and no records, so each test sees only its own sign-in and events.
        MDKAccountManager.setCurrentAccount(null)
        H5LogProxy.records.clear()
        // Creates and resumes an activity so the SDK has one to work with.
        Robolectric.buildActivity(Activity::class.java).setup()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = request.body.readUtf8()
                // Any path not ending in create counts as an order check and waits up to 5 s on
                // checkGate before answering.
                if (request.path!!.endsWith("create")) orderBodies += body else checkGate.await(5, TimeUnit.SECONDS)
                val data = if (request.path!!.endsWith("create")) createAnswer else checkAnswers.poll() ?: "fail"
                // fail gives retcode -1 with message busy; any other data is wrapped in a retcode
                // 0 reply.
                return MockResponse().setBody(
                    if (data == "fail") """{"retcode":-1,"message":"busy"}""" else """{"retcode":0,"message":"OK","data":$data}"""
                )
            }
        }
        server.start()
        // Points the SDK's production config at the server, so the SDK's requests reach the
        // dispatcher.
        ConfigCenter.prodConfig().setBaseUrl(server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Passes null as the receiver, so it only works for static fields.
     */
    private fun setField(owner: Class<*>, name: String, value: Any?) =
        owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    private fun awaitMain(done: () -> Boolean) {
        // Up to 400 rounds of idling the main looper and sleeping 10 ms, at least 4 seconds of
        // waiting, before the test fails with the records seen so far.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("no answer; records: ${H5LogProxy.records}")
    }

    /**
     * Records whose function key matches, in recording order.
     */
    private fun records(function: String) = H5LogProxy.records.filter { it["function"] == function }

    /**
     * Signs in through the sub-channel and waits for its first answer, whether success or not.
     */
    private fun signIn(): Answers = Answers().also { answers ->
        DouYinCloudSubChannel.cloudLogin(answers)
        awaitMain { answers.got.isNotEmpty() }
    }

    /**
     * Starts a payment of 600 for product g1 in CNY without waiting; each test waits on what it
     * needs.
     */
    private fun pay(): Answers = Answers().also {
        DouYinCloudSubChannel.cloudPay(600, "g1", "CNY", "Gems", "60 gems", "note", null, "", "", "", it)
    }

    /**
     * The host's oaid and androidId go into SDKInfo, and deviceId() then gives the androidId
     * value.
     */
    @Test
    fun cloudInitInTheCloudPutsTheDecryptedDeviceIdsIntoSdkInfo() {
        val answers = Answers()
        DouYinCloudSubChannel.cloudInit(answers)
        awaitMain { answers.got.isNotEmpty() }

        assertEquals(listOf("init"), answers.got)
        assertTrue(DouYinCloudSubChannel.isRunningCloud())
        assertEquals(ThirdPartyCloudGameDeviceInfo("cloud-oaid", null, "cloud-android", null), SDKInfo.getCloudGameDeviceInfo())
        assertEquals("cloud-android", SDKInfo.deviceId())
    }

    @Test
    fun cloudInitFailurePassesCodeAndMessageAndTheNextInitRunsAgainOutsideTheCloud() {
        // Init failure code 31 with its message reaches onFailed, and the sub-channel is not
        // counted as running in the cloud.
        GBCommonSDK.initError = 31 to "host unavailable"
        val failed = Answers()
        DouYinCloudSubChannel.cloudInit(failed)
        awaitMain { failed.got.isNotEmpty() }
        assertEquals(listOf("failed 31 host unavailable"), failed.got)
        assertFalse(DouYinCloudSubChannel.isRunningCloud())

        GBCommonSDK.initError = null
        GBCommonSDK.runningCloud = false
        // Clears the device info the first init step left behind, so the null check below can only
        // pass if the second init keeps none.
        SDKInfo.initCloudGameDeviceInfo(null)
        val outside = Answers()
        DouYinCloudSubChannel.cloudInit(outside)
        awaitMain { outside.got.isNotEmpty() }
        assertEquals(listOf("init"), outside.got)
        assertFalse(DouYinCloudSubChannel.isRunningCloud())
        assertEquals(null, SDKInfo.getCloudGameDeviceInfo())

        // A finished init answers at once.
        val again = Answers()
        DouYinCloudSubChannel.cloudInit(again)
        assertEquals(listOf("init"), again.got)
    }

    @Test
    fun cloudLoginSignsInWithTheHostTokenAndLogsInAtTheHost() {
        // Expects isGuest false and isCloudLogin true, with the uid and token of the account the
        // sub-channel stored.
        val answers = signIn()

        val account = MDKAccountManager.getCurrentAccount()!!
        assertEquals(listOf("login ${account.uid} ${account.token} false true"), answers.got)
        // Exactly one login-after record with code 0 and one login_succeed tracker event.
        assertEquals(0, records("loginByGameAccountGPTokenAfter").single()["code"])
        assertEquals("login_succeed", records("tracker").single()["event"])
    }

    @Test
    fun cloudLoginPassesOnTheHostsFailureAndThePlayersCancel() {
        // With no host user, the failure -1 and the host message reach onFailed.
        CloudGameServiceImpl.douyinUser = null
        assertEquals(listOf("failed -1 no douyin account signed in"), signIn().got)

        // A cancelled host sign-in reaches onCancel and leaves no account.
        CloudGameServiceImpl.signInCancelled = true
        assertEquals(listOf("cancel"), signIn().got)
        assertEquals(null, MDKAccountManager.getCurrentAccount())
        // The failure and the cancel each record one login_failed event.
        assertEquals(listOf("login_failed", "login_failed"), records("tracker").map { it["event"] })
    }

    @Test
    fun cloudPayCreatesTheOrderPaysAtTheHostAndChecksUntilPaid() {
        signIn()
        // Host pay answers paid; the first check sees waiting and the second sees success.
        CloudGameServiceImpl.answerPay(paid = true)
        checkAnswers += listOf("""{"status":"waiting"}""", """{"status":"success"}""")
        val answers = pay()
        awaitMain { records("checkOrder").isNotEmpty() }
        // After the waiting status nothing has reached the game yet.
        assertTrue(answers.got.isEmpty())

        // One second of main-looper time is enough for the next check to go out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        awaitMain { answers.got.isNotEmpty() }
        assertEquals(listOf("paid douyin pay success.orderId: DY1"), answers.got)
        // Exactly one create request was sent; its body carries the account uid as open_id and the
        // host androidId.
        val order = orderBodies.single()
        assertTrue(order, "\"open_id\":\"${MDKAccountManager.getCurrentAccount()!!.uid}\"" in order)
        assertTrue(order, "cloud-android" in order)
        val hostPay = CloudGameServiceImpl.lastPay!!
        // The reply's order_no DY1 and encode_order enc reach the host's pay call, together with
        // the amount 600 and product g1.
        assertEquals(listOf("DY1", 600, "g1", "enc"), listOf(hostPay.cpOrderId, hostPay.amountInCent, hostPay.productId, hostPay.sdkParam))
    }

    @Test
    fun cloudPayFailsWithoutDouYinLoginOrOrderAndIsCancelledWhenTheHostIsNotPaid() {
        signIn()
        // Clears the stored host login and the host user, so paying finds no host login.
        setField(DouYinCloudManager::class.java, "douyinLoginResult", null)
        CloudGameServiceImpl.douyinUser = null
        val noLogin = pay()
        awaitMain { noLogin.got.isNotEmpty() }
        // A missing host login ends in -107 with the invalid-account tip.
        assertEquals(listOf("-107 ${MDKTools.getString("pay_failed_invalid_account")}"), noLogin.got)

        // The login is retried before each payment.
        CloudGameServiceImpl.douyinUser = "player"
        // The create request now gets retcode -1, which ends in -107 with the common-error tip.
        createAnswer = "fail"
        val noOrder = pay()
        awaitMain { noOrder.got.isNotEmpty() }
        assertEquals(listOf("-107 ${MDKTools.getString("pay_failed_common_error")}"), noOrder.got)

        createAnswer = """{"order_no":"DY2","amount":"600","goods_id":"g1","encode_order":"enc"}"""
        // This test does not call answerPay(paid = true), so the host gives no paid result and the
        // game gets -108 with no tip.
        val unpaid = pay()
        awaitMain { unpaid.got.isNotEmpty() }
        assertEquals(listOf("-108 null"), unpaid.got)
        // The host still received the new order DY2.
        assertEquals("DY2", CloudGameServiceImpl.lastPay!!.cpOrderId)
    }

    @Test
    fun failedOrderChecksAreRetriedUntilTheThirtySecondTimerEndsThePayment() {
        signIn()
        CloudGameServiceImpl.answerPay(paid = true)
        val answers = pay()
        // checkAnswers is empty here, so the first check gets the busy reply and its record has
        // code -1.
        awaitMain { records("checkOrder").size == 1 }
        assertEquals(-1, records("checkOrder").single()["code"])

        // 28 s of main-looper time lets the retries run without reaching the 30-second end.
        ShadowLooper.idleMainLooper(28, TimeUnit.SECONDS)
        awaitMain { records("checkOrder").size >= 2 }
        assertTrue(answers.got.isEmpty())
        // The check sent at 29 s is still in flight when the timer ends; its late answer is dropped.
        checkGate = CountDownLatch(1)
        // The first second sends the held check; the second ends the 30 s and answers -107 with
        // the timeout tip.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val timedOut = listOf("-107 ${MDKTools.getString("check_order_timeout")}")
        assertEquals(timedOut, answers.got)
        // Releasing the gate lets the held check finish with success. It is recorded as the third
        // check, but the game's answers stay the single timeout.
        checkAnswers += """{"status":"success"}"""
        checkGate.countDown()
        awaitMain { records("checkOrder").size == 3 }
        assertEquals(timedOut, answers.got)
    }

    @Test
    fun exitCloudTellsTheHost() {
        // exitCalls is not reset in setUp, so the count is compared with its value before the
        // call.
        val before = CloudGameServiceImpl.exitCalls
        DouYinCloudSubChannel.exitCloud()
        assertEquals(before + 1, CloudGameServiceImpl.exitCalls)
    }
}
