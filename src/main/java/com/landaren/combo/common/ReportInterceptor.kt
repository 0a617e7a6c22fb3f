/*
 * OkHttp interceptor that copies ComboNetClient's common headers onto each outgoing request,
 * replacing same-named headers, before passing it down the chain.
 */
package com.landaren.combo.common

import okhttp3.Interceptor
import okhttp3.Response

/** Adds the common headers to report requests. */
class ReportInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        ComboNetClient.getHttpHeader().forEach { (k, v) -> builder.header(k, v) }
        return chain.proceed(builder.build())
    }
}
