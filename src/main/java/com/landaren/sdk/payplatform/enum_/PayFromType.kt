/*
 * Fixed pay-from strings for game, cloud and cloud in-game item purchases.
 */
package com.landaren.sdk.payplatform.enum_

/**
 * Where a payment comes from; [value] is the pay-from type string the pay module keys its processors by.
 */
enum class PayFromType(val value: String) {
    GAME("pay_for_game"),
    CLOUD("pay_for_cloud"),
    CLOUD_BUY_GAME_ITEM("pay_for_cloud_buy_game_item")
}
