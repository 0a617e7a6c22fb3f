/*
 * Gets either success, or a failure code with a non-null message.
 */
package com.landaren.sdk.payplatform.caller

/**
 * Result of one cashier payment.
 */
interface LasionCallBack {
    fun onSuccess()

    fun onFailed(code: Int, msg: String)
}
