/*
 * Gson maps an A/B server reply onto these classes by the snake_case names given in
 * SerializedName. Every field defaults to null, so a key missing from the reply reads as null.
 */
package com.torvinor.module.pay.platform.entry

import com.google.gson.annotations.SerializedName

/** One A/B server result: the scene id and the values of its group. */
data class ABTestEntry(
    @SerializedName("config_id") val configId: String? = null,
    @SerializedName("configs") val configs: Configs? = null
) {
    data class Configs(
        @SerializedName("card_type") val cardType: String? = null,
        @SerializedName("cashier_id") val cashierId: String? = null,
        @SerializedName("fold_other") val foldOther: Boolean? = null,
        @SerializedName("disable_market") val disableMarket: Boolean? = null,
        @SerializedName("cashier_preload") val cashierPreload: Boolean? = null
    )
}
