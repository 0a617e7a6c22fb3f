/*
 * Builds and runs HTTP requests against ConfigCenter's urls. A caller picks the url, optionally
 * sets hooks for the request and client builders, then asks for a call. Each call takes a snapshot
 * of the current settings and adds the common headers. It then runs either blocking through
 * execute or on a background thread through enqueue. All calls share one Gson and one base
 * OkHttpClient.
 */
package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.landaRen.support.http.APIException
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.ICall
import com.landaren.combo.net.okhttp.OkHttpRequestBuilder
import java.io.IOException
import java.lang.reflect.Type
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The SDK's HTTP client. Replies are `{"retcode": 0, "message": "...", "data": {...}}`: data is
 * parsed into the call's type, a non-zero retcode becomes an [APIException].
 */
class ComboNetClient private constructor() {
    /**
     * Must be set by requestUrl or requestWithUrlId before newCall or enqueue, since
     * Request.Builder rejects a malformed url with IllegalArgumentException.
     */
    private var url = ""
    /**
     * Identity by default. Setting a hook replaces the earlier one rather than chaining, so after
     * two withRequestConfig calls only the second applies; clientConfig works the same way.
     */
    private var requestConfig: (OkHttpRequestBuilder) -> OkHttpRequestBuilder = { it }
    private var clientConfig: (OkHttpClient.Builder) -> OkHttpClient.Builder = { it }

    /**
     * Resolves the id now. A later ConfigCenter setBaseUrl does not change a url already stored
     * here.
     */
    fun requestWithUrlId(id: String): ComboNetClient = requestUrl(ConfigCenter.prodConfig().url(id))

    fun requestUrl(url: String): ComboNetClient {
        this.url = url
        return this
    }

    fun withRequestConfig(config: (OkHttpRequestBuilder) -> OkHttpRequestBuilder): ComboNetClient {
        requestConfig = config
        return this
    }

    fun withClientConfig(config: (OkHttpClient.Builder) -> OkHttpClient.Builder): ComboNetClient {
        clientConfig = config
        return this
    }

    fun <T> newCall(cls: Class<T>): ICall<T> = callOf(cls)

    /**
     * The data type comes from callback.responseType, so the callback's T must be a concrete type.
     */
    fun <T> enqueue(callback: ComboResponseCallback<T>) {
        callOf<T>(callback.responseType).enqueue(callback)
    }

    private fun <T> callOf(type: Type): ICall<T> {
        // requestConfig runs first and the common headers are added after it. header() replaces
        // same-named values, so a hook cannot override x-rpc-device_id or the other common
        // headers.
        val builder = requestConfig(OkHttpRequestBuilder(url))
        getHttpHeader().forEach { (k, v) -> builder.headers(k to v) }
        // newBuilder shares baseClient's connection pool and dispatcher, so per-call client hooks
        // such as timeouts do not create a new pool.
        return Call(clientConfig(baseClient.newBuilder()).build(), builder.build(), type)
    }

    private class Call<T>(val client: OkHttpClient, val request: Request, val type: Type) : ICall<T> {
        override fun execute(): T? {
            // use closes the response on every exit, including the throws below.
            client.newCall(request).execute().use { response ->
                val text = response.body()?.string()
                // A non-2xx status or an empty body is a transport failure, not an APIException;
                // for example, status 500 becomes IOException("HTTP 500").
                if (!response.isSuccessful || text.isNullOrEmpty()) {
                    throw IOException("HTTP ${response.code()}")
                }
                val reply = gson.fromJson(text, JsonObject::class.java)
                val retcode = reply.get("retcode")?.asInt ?: NO_RETCODE
                if (retcode != 0) {
                    // message is read only when it is a JSON primitive. An object or a missing
                    // message gives a null describe.
                    val message = reply.get("message")?.takeIf { it.isJsonPrimitive }?.asString
                    throw APIException(retcode, message)
                }
                // Gson returns null when data is absent, so a successful reply can still yield
                // null.
                return gson.fromJson(reply.get("data"), type)
            }
        }

        override fun enqueue(callback: ComboResponseCallback<T>) {
            // Starts a new thread per request and posts the result to the main looper, so both
            // callback methods always run on the main thread.
            Thread {
                val result = runCatching { execute() }
                Handler(Looper.getMainLooper()).post {
                    result.fold({ callback.onSuccess(it) }, {
                        // An APIException keeps the server's retcode. Any other throwable, such as
                        // an IOException or a Gson parse error on non-JSON text, reports
                        // NETWORK_ERROR.
                        callback.onFailure((it as? APIException)?.code ?: NETWORK_ERROR, it)
                    })
                }
            }.start()
        }
    }

    companion object {
        /** errCode of a failure that is not an APIException (no connection, bad reply). */
        const val NETWORK_ERROR = -1
        /**
         * Shares -1 with NETWORK_ERROR, so a reply missing retcode and a failed connection give
         * onFailure the same errCode. Only the throwable's type tells them apart.
         */
        private const val NO_RETCODE = -1

        private val gson = Gson()
        private val baseClient = OkHttpClient()

        /** When set, create-order requests carry the UI auto-test header. */
        @JvmField
        var enableUiAutoTest = false

        /**
         * Returns a fresh builder each time, so url and hooks set by one caller never reach
         * another.
         */
        @JvmStatic
        fun default(): ComboNetClient = ComboNetClient()

        /** The common headers every request carries. */
        @JvmStatic
        fun getHttpHeader(): Map<String, String> = mapOf(
            "x-rpc-client_type" to SDKInfo.getClientType().toString(),
            "x-rpc-device_id" to SDKInfo.deviceId(),
            "x-rpc-game_biz" to SDKInfo.gameBiz(),
            "x-rpc-channel_id" to SDKInfo.channelId.toString(),
            "x-rpc-sub_channel_id" to SDKInfo.subChannelId().toString()
        )
    }
}
