/*
 * Drives ComboNetClient against a local MockWebServer whose root URL is written into the
 * production config before each test, so every request id resolves to that server. The first test
 * sends a request through a ComboResponseCallback and checks what reached the server: the path,
 * the JSON body and the common headers taken from SDKInfo. It also checks that the envelope's data
 * array is parsed into the callback's generic type. The second test adapts a call into an RxJava
 * Observable and checks that a non-zero retcode arrives as an APIException on the main thread.
 * Results are posted to the main looper, so both tests poll with waitFor.
 */
package com.landaren.combo.common

import android.os.Looper
import com.landaRen.support.http.APIException
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.rxadapter.RxJavaObservableAdapter
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.Subscriber

@RunWith(RobolectricTestRunner::class)
class ComboNetClientTest {
    data class Item(val name: String?)

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        /**
         * Points the prod config at this run's server, so request ids resolve to paths under it.
         */
        ConfigCenter.prodConfig().setBaseUrl(server.url("/").toString())
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Runs pending main-looper work, then checks done, for up to 500 rounds 10 ms apart (about 5
     * s). It returns silently on timeout, so the assertions that follow report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun requestCarriesTheCommonHeadersAndDataIsParsedIntoTheCallbackType() {
        // The body uses the retcode/message/data envelope, and only data, a two-element array,
        // should reach onSuccess.
        server.enqueue(MockResponse().setBody("""{"retcode":0,"message":"OK","data":[{"name":"a"},{"name":"b"}]}"""))
        var result: List<Item>? = null
        ComboNetClient.default()
            .requestWithUrlId("abtestUrl")
            .withRequestConfig { it.post(mapOf("uid" to "42")) }
            .enqueue(object : ComboResponseCallback<List<Item>>() {
                override fun onSuccess(response: List<Item>?) {
                    result = response
                }

                // Rethrowing makes an unexpected failure surface instead of leaving result null
                // until waitFor gives up.
                override fun onFailure(errCode: Int, t: Throwable) = throw t
            })
        waitFor { result != null }

        assertEquals(listOf(Item("a"), Item("b")), result)
        val request = server.takeRequest()
        // The id "abtestUrl" must resolve to this path under the base URL.
        assertEquals("/abtest/config", request.path)
        // The map given to post is sent as a JSON object body.
        assertEquals("""{"uid":"42"}""", request.body.readUtf8())
        assertEquals(SDKInfo.gameBiz(), request.getHeader("x-rpc-game_biz"))
        assertEquals(SDKInfo.deviceId(), request.getHeader("x-rpc-device_id"))
        assertEquals(SDKInfo.getClientType().toString(), request.getHeader("x-rpc-client_type"))
    }

    @Test
    fun nonZeroRetcodeArrivesAsAPIExceptionOnTheMainThread() {
        server.enqueue(MockResponse().setBody("""{"retcode":-210,"message":"token expired","data":null}"""))
        var error: Throwable? = null
        var errorThread: Thread? = null
        val call = ComboNetClient.default().requestWithUrlId("createOrder").newCall(Item::class.java)
        RxJavaObservableAdapter.adapt(call).subscribe(object : Subscriber<Item>() {
            override fun onNext(t: Item?) {}
            override fun onCompleted() {}
            override fun onError(e: Throwable) {
                errorThread = Thread.currentThread()
                error = e
            }
        })
        waitFor { error != null }

        // The cast fails the test if any other error type arrives; code and describe must carry
        // the body's retcode and message.
        val e = error as APIException
        assertEquals(-210, e.code)
        assertEquals("token expired", e.describe)
        assertEquals(true, e.isTokenInvalidWhenPay)
        // Comparing thread identity shows the error was delivered on the main looper's thread, not
        // on the one that ran the HTTP call.
        assertSame(Looper.getMainLooper().thread, errorThread)
    }
}
