/*
 * Runs after a V2 order has been created. It hands a ready font to Lasion and reports the order to
 * attribution when that service exists. It then starts the real payment through the executor.
 * Failures reach the caller's callback as -107, with a message chosen from the pay code, and
 * cancellations arrive as -108.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.landaRen.sdk.platform.common.utils.MDKTools
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.torvinor.module.platform.data.SDKData
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.payplatform.Lasion

class AbstractPayExecutorStartCreateOrderFlowLambda(
    val executor: AbstractPayExecutor,
    val gameProductId: String?,
    val productName: String?,
    val priceTier: String?,
    val amount: Int?,
    val callback: IInvokeCallback
) : Function1<CreateOrderV2Entity?, Unit> {

    companion object {
        /**
         * When this is set and reports a redirect for index 0, invoke passes itself and the entry
         * to it and skips its own body.
         */
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke(entry: CreateOrderV2Entity?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, entry)
            return
        }
        // Lasion.setFontPath is called only when the manager returns a path.
        val fontPath = ComboFontManager.getFontEntirePathOnlyReady(ComboApplication.getContext())
        if (fontPath != null) {
            Lasion.setFontPath(fontPath)
        }
        // If no attribution instance exists, the report is skipped. A missing open id, product id
        // or order number is sent as an empty string. A null entry or amount becomes the text
        // "null".
        ComboInternal.attributionInternal()?.let {
            it.reportOrder(mapOf(
                "aid" to (SDKData.getInstance().userData?.openId ?: ""),
                "uid" to SDKData.getInstance().gameData.roleId,
                "currencyAmount" to (entry?.amount).toString(),
                "currencyType" to "CNY",
                "productID" to (gameProductId ?: ""),
                "transactionId" to (entry?.orderNo ?: "")
            ))
        }
        executor.realPay(
            productName,
            priceTier,
            entry,
            CreateOrderSuccessAction(this, entry),
            { payCode, payMsg ->
                val msgStr = "mdk pay failed cause:code is $payCode,msg is $payMsg"
                // Every pay code reports -107, and only the message key differs. For example, 5200
                // selects pay_failed_channel_exception and 7000 selects
                // pay_failed_network_exception_retry, while any other code gets
                // pay_failed_common_error.
                when(payCode){
                    5200 -> {
                        callback.callback(
                            -107,
                            msgStr, MDKTools.getString("pay_failed_channel_exception")
                        )
                    }
                    7000 -> {
                        callback.callback(
                            -107,
                            msgStr, MDKTools.getString("pay_failed_network_exception_retry")
                        )
                    }
                    else -> {
                        callback.callback(
                            -107,
                            msgStr, MDKTools.getString("pay_failed_common_error")
                        )
                    }
                }
            },
            { code, msg ->
                callback.callback(
                    -108,
                    "mdk pay cancel,code is $code,msg is $msg"
                )
            }
        )
    }
}
