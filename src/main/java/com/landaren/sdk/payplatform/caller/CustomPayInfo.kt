package com.landaren.sdk.payplatform.caller

/**
 * Caller data handed to the cashier with a payment.
 */
data class CustomPayInfo(
    val payFromType: String,
    val game: String?,
    val region: String?,
    val clientType: String?
)
