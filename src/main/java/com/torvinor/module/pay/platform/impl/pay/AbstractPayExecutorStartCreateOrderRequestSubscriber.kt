/*
 * Handles the result of an order-creation request. On success it logs and reports the response,
 * then runs the executor's pay-limit step. It continues to createOrderSuccess only through that
 * step's proceed lambda and goes to createOrderCancel through its other lambda. On error it tracks
 * and reports the failure and closes loading. It then sorts APIException flags so that each
 * handled case calls createOrderFailed directly or gives it to TokenInvalidAction as a callback.
 * Unmatched errors fall through to the -999 failure.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.PayPlatformTracker
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.MDKInternal
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.support.http.APIException
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.payplatform.enum_.PayFromType

class AbstractPayExecutorStartCreateOrderRequestSubscriber(
    val executor: AbstractPayExecutor,
    val createOrderSuccess: (entry: CreateOrderV2Entity?) -> Unit,
    val createOrderCancel: (msg: String?) -> Unit,
    val createOrderFailed: (code: Int, msg: String?) -> Unit,
) : SimpleSubscriber<CreateOrderV2Entity?>() {
    companion object {
        /**
         * When this is set and redirects an index, the matching method hands its arguments to it:
         * 0 for call, 1 for onError, 2 for showToast.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun call(orderInfoEntry: CreateOrderV2Entity?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, orderInfoEntry)
            return
        }
        ComboLog.d("startCreateOrderRequest call $orderInfoEntry")
        MDKKibanaReport.payModuleKibanaReport(
            kibanaMessage = "pay_create_order",
            kibanaBusiness = mapOf(
                "msg" to "create order success",
                "response" to orderInfoEntry.toString(),
                "pay_from_type" to executor.payFromType
            ),
            needReport = true
        )
        // The first lambda tracks create_channel_success and then resumes payment. The second
        // reports a user cancel with a fixed message.
        executor.executePayLimit(orderInfoEntry, {
            // orderInfoEntry may be null, so both ids can be null in the tracked event.
            val orderId = if (orderInfoEntry != null) orderInfoEntry.orderNo else null
            val goodsId = if (orderInfoEntry != null) orderInfoEntry.goodsId else null
            PayPlatformTracker.reportEvent(
                eventName = "create_channel_success",
                orderID = orderId,
                goodsID = goodsId,
                payFromType = executor.payFromType
            )
            createOrderSuccess(orderInfoEntry)
        }, {
            createOrderCancel("消费提醒,用户取消支付")
        })
    }

    override fun onError(cause: Throwable?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, cause)
            return
        }
        ComboLog.d("startCreateOrderRequest onError $cause")
        // For errors that are not APIException, the tracked errorReason is the text "null".
        val apiException = if(cause is APIException) cause else null
        PayPlatformTracker.reportEvent("create_channel_fail", errorReason = apiException?.getCode().toString(), payFromType = executor.payFromType)
        MDKKibanaReport.payModuleKibanaReport(
            kibanaMessage = "pay_create_order",
            kibanaBusiness = mapOf(
                "msg" to "create order failed",
                "error_msg" to cause.toString(),
                "pay_from_type" to executor.payFromType
            ),
            needReport = true
        )
        // Loading is closed before any branch, so every error path below runs with it already
        // closed.
        PayPlatformHandler.closeLoading()
        if (cause is APIException) {
            // An AI or pay-risk error shows its description in a native alert before failing with
            // the server code.
            if (cause.isAi || cause.isPayRisk) {
                CommonUIManager.showDefaultNativeAlert(
                    cause.describe,
                    MDKTools.getString("tips_ok")
                )
                createOrderFailed(
                    cause.getCode(), cause.getDescribe()
                )
                return
            }
            if (cause.isGoodsPlatformError) {
                createOrderFailed(
                    cause.getCode(), cause.getDescribe()
                )
                return
            }
            // On a token error, cloud pay-from types fail at once with the server code and keep
            // the logged account.
            if (cause.isTokenInvalidWhenPay) {
                if (executor.payFromType == PayFromType.CLOUD.value || executor.payFromType == PayFromType.CLOUD_BUY_GAME_ITEM.value) {
                    createOrderFailed(cause.getCode(), cause.getDescribe())
                    return
                }
                // Any other source clears the passport's logged account when passport is open. It
                // then leaves the outcome to TokenInvalidAction, whose callback fails with -108.
                if (MDKInternal.isOpenPassport()) {
                    MDKInternal.passportPlatform()?.clearLoggedAccount()
                }
                TokenInvalidAction.invoke(ComboApplication.getCurrentActivity(), cause.getDescribe(), {
                    createOrderFailed(
                        -108,
                        cause.getDescribe()
                    )
                })
                return
            }
        }
        // This is reached by non-API errors and by any APIException that matches none of the flags
        // above. Both end as -999 with the throwable's message.
        super.onError(cause)
        createOrderFailed(-999, cause?.message)
    }

    override fun showToast(msg: String) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, msg)
            return
        }
        // Messages routed to this subscriber are shown through ToastUtils.
        ToastUtils.show(msg)
    }
}
