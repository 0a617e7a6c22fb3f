package com.torvinor.module.pay.platform.impl.pay

import com.landaren.combo.base.IInvokeCallback
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

// Runs the real-name check before the pay flow goes on with the given order data
class StartPayFlowInnerAction(
    val executor: AbstractPayExecutor,
    val callback: IInvokeCallback,
    val productName: String?,
    val amount: Int?,
    val gameProductId: String?,
    val currency: String?,
    val productDesc: String?,
    val expend: String?,
    val notifyUrl: String?,
    val priceTier: String?,
    val goodsPlat: String?,
    val bizMeta: String?
) : () -> Unit  {
    /**
     * When a patch is registered for index 0, it runs instead and the real-name check below is not
     * started here.
     */
    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }

        // This action passes itself along, so the order fields it holds stay reachable once the
        // check is done.
        executor.checkRealName(callback, AbstractPayExecutorStartPayFlowInnerCheck(
            this
        ))
    }

    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
