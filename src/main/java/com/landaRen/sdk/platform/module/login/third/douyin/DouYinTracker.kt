/*
 * Tags a DouYin sign-in result with module, function and event keys and records it through
 * H5LogProxy.
 */
package com.landaRen.sdk.platform.module.login.third.douyin

import com.landaren.combo.trace.H5LogProxy

/** Records the outcome of DouYin cloud sign-ins. */
object DouYinTracker {
    fun traceLoginSucceed() = trace("login_succeed")

    fun traceLoginFailed() = trace("login_failed")

    private fun trace(event: String) =
        H5LogProxy.recordEvent(mapOf("module" to "douyin", "function" to "tracker", "event" to event))
}
