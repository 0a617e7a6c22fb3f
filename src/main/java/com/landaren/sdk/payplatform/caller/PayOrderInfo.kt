package com.landaren.sdk.payplatform.caller

/**
 * The order the cashier pays.
 */
data class PayOrderInfo(
    val orderId: String?,
    val amount: String?,
    val goodsId: String?,
    val productName: String?,
    val priceTier: String?,
    val encodeOrder: String?
)
