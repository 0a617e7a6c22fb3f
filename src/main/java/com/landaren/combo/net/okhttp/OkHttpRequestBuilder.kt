/*
 * Thin wrapper over OkHttp's Request.Builder with the url fixed at construction. post and headers
 * return this for chaining.
 */
package com.landaren.combo.net.okhttp

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpRequestBuilder(url: String) {
    /**
     * Request.Builder.url throws IllegalArgumentException on a malformed url, so a bad url fails
     * here, at construction.
     */
    private val builder = Request.Builder().url(url)

    /** Posts the map as a JSON body. */
    fun post(body: Map<String, *>): OkHttpRequestBuilder {
        // Gson drops null map values by default, so the body carries the same keys that Tools.sign
        // signs. A second post replaces the earlier body.
        builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), Gson().toJson(body)))
        return this
    }

    fun headers(vararg headers: Pair<String, String>): OkHttpRequestBuilder {
        // header replaces any earlier value of the same name instead of adding a second one.
        headers.forEach { builder.header(it.first, it.second) }
        return this
    }

    fun build(): Request = builder.build()
}
