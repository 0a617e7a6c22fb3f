/*
 * Carries one payment's values from the game to the pay executors; the ten constructor values are
 * read-only.
 */
package com.torvinor.module.pay.platform.api

/** One payment as the game hands it in; data, roleId and region are filled by cloud callers. */
class PayBean(
    val amount: Int?,
    val gameProductId: String?,
    val currency: String?,
    val productName: String?,
    val productDesc: String?,
    val expend: String?,
    val notifyUrl: String?,
    val priceTier: String?,
    val goodsPlat: String?,
    val bizMeta: String?
) {
    /**
     * The three mutable fields start null and stay null until a caller sets them.
     */
    var data: String? = null
    var roleId: String? = null
    var region: String? = null
}
