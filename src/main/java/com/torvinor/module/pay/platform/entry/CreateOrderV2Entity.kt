package com.torvinor.module.pay.platform.entry

import com.google.gson.annotations.SerializedName

/** The create-order reply; a non-empty payLimitTips asks for the pay-limit reminder. */
data class CreateOrderV2Entity(
    @SerializedName("order_no") val orderNo: String? = null,
    @SerializedName("amount") val amount: String? = null,
    @SerializedName("goods_id") val goodsId: String? = null,
    @SerializedName("encode_order") val encodeOrder: String? = null,
    @SerializedName("pay_limit_tips") val payLimitTips: String? = null
)
