/*
 * Single outlet for a call's outcome: a failure as a code with texts, or success as a message with
 * named values.
 */
package com.landaren.combo.base

/** The game's answer channel: a code with a message (and a tip for the player), or success with extra data. */
interface IInvokeCallback {
    /**
     * tips defaults to null only for Kotlin callers; Java callers must pass all three arguments.
     */
    fun callback(code: Int, msg: String?, tips: String? = null)

    fun callbackSuccess(msg: String?, vararg data: Pair<String, Any?>)
}
