/*
 * Gives each test a started MockWebServer, with order and A/B replies in two queues picked by
 * request path. It also makes the server the base URL, signs in uid 10001 with token-1, and sets
 * the game config. The game's IInvokeCallback writes results as "code:tips" or "success:msg".
 * Tests queue replies, start a payment, then call await or awaitResult, which runs the Robolectric
 * main looper so that answers posted from network threads are delivered. Each test must shut the
 * server down in @After.
 */
package com.torvinor.module.pay.platform

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.passport.Account
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.config.ConfigCenter
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The pay and A/B server of a test, a signed-in player in a game activity, and the game's callback. */
class PayTestRig {
    val server = MockWebServer()
    /**
     * Reply bodies are consumed one per request in FIFO order, and a queue is never refilled on
     * its own.
     */
    private val orderReplies = ConcurrentLinkedQueue<String>()
    val abReplies = ConcurrentLinkedQueue<String>()
    /**
     * Each test reads and removes entries through awaitResult, oldest first.
     */
    val results = mutableListOf<String>()
    /**
     * Replaced on each success, so it always holds only the latest success's data.
     */
    var successData = listOf<Pair<String, Any?>>()
    val activity: Activity

    val callback = object : IInvokeCallback {
        override fun callback(code: Int, msg: String?, tips: String?) {
            results += "$code:$tips"
        }

        override fun callbackSuccess(msg: String?, vararg data: Pair<String, Any?>) {
            results += "success:$msg"
            successData = data.toList()
        }
    }

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Any path containing abtest draws from abReplies; everything else draws from
                // orderReplies.
                val queue = if (request.path.contains("abtest")) abReplies else orderReplies
                // An empty queue answers retcode -1, so a missing reply shows up as a failed call,
                // not a hang.
                return MockResponse().setBody(queue.poll() ?: """{"retcode":-1,"message":"no reply"}""")
            }
        }
        server.start()
        // Set after start, because url() needs the bound port.
        ConfigCenter.prodConfig().setBaseUrl(server.url("/").toString())
        MDKAccountManager.setCurrentAccount(Account("10001", "token-1", false, true))
        MDKConfig.getInstance().gameConfig.apply {
            gameKey = "game"
            appKey = "app-key"
            region = "cn_01"
            roleId = "role-1"
        }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    fun reply(retcode: Int, data: Map<String, Any?> = emptyMap(), message: String = "server says $retcode") {
        orderReplies += JSONObject(mapOf("retcode" to retcode, "message" to message, "data" to JSONObject(data))).toString()
    }

    fun order(orderNo: String, tips: String? = null) =
        reply(0, mapOf("order_no" to orderNo, "amount" to "600", "goods_id" to "goods-1", "encode_order" to "enc", "pay_limit_tips" to tips))

    /** Runs the main looper until cond holds (answers come from the network threads). */
    fun await(cond: () -> Boolean) {
        // 200 rounds at 25 ms give about 5 seconds before the test fails with the results seen so
        // far.
        repeat(200) {
            // Runs main-looper work first, so a condition met by posted callbacks is seen in the
            // same round.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        fail("timed out; results $results")
    }

    fun awaitResult(): String {
        await { results.isNotEmpty() }
        return results.removeAt(0)
    }

    /** Body of the next request that is not an A/B request. */
    fun takeOrderRequest(): RecordedRequest {
        while (true) {
            // Waits up to 5 seconds for each request and fails with "no request" if none arrives.
            val request = server.takeRequest(5, TimeUnit.SECONDS) ?: error("no request")
            if (!request.path.contains("abtest")) return request
        }
    }

    fun nextStartedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

/**
 * readUtf8 drains the recorded body, so call this only once per request.
 */
fun RecordedRequest.json() = JSONObject(body.readUtf8())
