/*
 * Cashier switches set by Lasion.configCashier, plus the lifecycle id and order of the payment in
 * progress, which only startPay changes.
 */
package com.landaren.sdk.payplatform.cashier

import com.landaren.sdk.payplatform.caller.PayOrderInfo

/**
 * Cashier settings and the payment in progress.
 */
object CashierConfig {
    var cashierId: String = ""
    var blockH5Cashier: Boolean = true
    var h5LoadingLimit: Int = 0
    var extra: String? = null
    var foldOther: Boolean = true
    var disableMarketing: Boolean = false
    var enablePreload: Boolean = false
    var buttonTextItalic: Boolean = false

    /**
     * Empty until the first startPay; a later startPay replaces both this and currentOrderInfo, so
     * only the latest payment is known.
     */
    private var currentLifeCycle: String = ""
    private var currentOrderInfo: PayOrderInfo? = null

    fun getCurrentLifeCycle(): String = currentLifeCycle

    fun getCashierModelId(): String = cashierId

    fun getCurrentOrderInfo(): PayOrderInfo? = currentOrderInfo

    /** Starts a new payment: a new lifecycle id and its order. */
    fun startPay(lifeCycleId: String, orderInfo: PayOrderInfo) {
        currentLifeCycle = lifeCycleId
        currentOrderInfo = orderInfo
    }
}
