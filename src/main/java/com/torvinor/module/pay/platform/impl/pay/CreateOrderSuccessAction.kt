/*
 * Runs once an order has been created. It reports the payment to attribution, when an attribution
 * component exists, and then signals success through the flow's callback with the order number and
 * the stored user data. invoke goes straight to reportPayAndCallback, which m__m can take over at
 * index 0.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.landaren.combo.framework.ComboInternal
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 创建订单回调
 */
class CreateOrderSuccessAction(
    private val flow: AbstractPayExecutorStartCreateOrderFlowLambda,
    private val orderInfoEntry: CreateOrderV2Entity?
) : () -> Unit {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        reportPayAndCallback()
    }

    private fun reportPayAndCallback() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY)
            return
        }
        // Each user-data entry becomes a Pair and is spread into callbackSuccess as extra
        // arguments.
        val extraData = PayPlatformHandler.updateUserData.map { Pair(it.key, it.value) }.toTypedArray()
        // A missing order number or product id is sent as an empty string. The amount is converted
        // to a string, and the currency is fixed to CNY.
        ComboInternal.attributionInternal()?.reportPay(
            mapOf(
                "transactionId" to (orderInfoEntry?.orderNo ?: ""),
                "currencyAmount" to java.lang.String.valueOf(flow.amount),
                "currencyType" to "CNY",
                "paymentType" to "payment-cn",
                "productID" to (flow.gameProductId ?: "")
            )
        )
        // The success callback runs whether or not attribution was available, since the safe call
        // above skips only reportPay.
        flow.callback.run {
            callbackSuccess("miHoYo sdk pay success.orderId: ${orderInfoEntry?.orderNo}", *extraData)
        }
    }
}
