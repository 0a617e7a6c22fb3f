/*
 * Gson target for an order-status reply, with two flags that compare the status text exactly.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

/** The check-order reply: "success" when paid, "waiting" while the payment is still in progress. */
data class PayCheckOrderEntity(@SerializedName("status") val status: String? = null) {
    /**
     * A null status, or any other text such as "SUCCESS", leaves both flags false.
     */
    val isSuccessful: Boolean
        get() = status == "success"
    val isWaitingResult: Boolean
        get() = status == "waiting"
}
