/*
 * Sends one pay-module event to H5LogProxy; null ids and reasons stay in the map as keys with null
 * values, and the current lifecycle id from PayPlatformHandler goes into every event.
 */
package com.torvinor.module.pay.platform

import com.landaren.combo.trace.H5LogProxy

/** Records one step of a payment through the SDK's record sink. */
object PayPlatformTracker {
    fun reportEvent(
        eventName: String,
        orderID: String? = null,
        goodsID: String? = null,
        errorReason: String? = null,
        payFromType: String? = null
    ) {
        H5LogProxy.recordEvent(
            mapOf(
                "module" to "pay",
                "event" to eventName,
                "order_id" to orderID,
                "goods_id" to goodsID,
                "error_reason" to errorReason,
                "pay_from_type" to payFromType,
                "pay_lifecycle_id" to PayPlatformHandler.getCurrentPayLifeCycleId()
            )
        )
    }
}
