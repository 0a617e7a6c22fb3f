// Stand-in for the pay platform's cashier (billing service): no real payment can run here.
package com.landaren.sdk.payplatform.cashier

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.landaren.sdk.payplatform.caller.CustomPayInfo
import com.landaren.sdk.payplatform.caller.LasionCallBack
import com.landaren.sdk.payplatform.caller.PayOrderInfo

/**
 * Answers each payment on the main looper, unpaid (cancelled, code -1) unless a test's own
 * [answer] call said otherwise for the next payment, then runs the dismiss runnable.
 */
object CashierStandIn {
    const val CANCEL_CODE = -1

    private var nextPaid = false
    private var nextFailCode = CANCEL_CODE

    var lastPay: Pair<PayOrderInfo, CustomPayInfo?>? = null
        private set

    /** Sets how the next payment ends. */
    fun answer(paid: Boolean, failCode: Int = CANCEL_CODE) {
        nextPaid = paid
        nextFailCode = failCode
    }

    fun open(
        activity: Activity?,
        orderInfo: PayOrderInfo,
        customPayInfo: CustomPayInfo?,
        callBack: LasionCallBack,
        dismissRunnable: Runnable?
    ) {
        lastPay = orderInfo to customPayInfo
        val paid = nextPaid
        val failCode = nextFailCode
        answer(paid = false)
        Handler(Looper.getMainLooper()).post {
            if (paid) {
                callBack.onSuccess()
            } else if (failCode == CANCEL_CODE) {
                callBack.onFailed(failCode, "cashier closed without paying order ${orderInfo.orderId}")
            } else {
                callBack.onFailed(failCode, "payment of order ${orderInfo.orderId} failed")
            }
            dismissRunnable?.run()
        }
    }
}
