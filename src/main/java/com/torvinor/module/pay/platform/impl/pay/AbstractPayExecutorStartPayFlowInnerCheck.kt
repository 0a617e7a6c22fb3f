/*
 * Validates the pay parameters before an order is created. A reported parameter name ends the flow
 * with a -107 callback and clears the preloaded web page. Otherwise all order fields held by outer
 * go to startCreateOrderFlow together with the caller's callback.
 */
package com.torvinor.module.pay.platform.impl.pay

import android.text.TextUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AbstractPayExecutorStartPayFlowInnerCheck(
    val outer: StartPayFlowInnerAction
) : Function0<Unit> {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY)
            return
        }
        //检查支付参数
        val illegalName = outer.executor.checkPayParams(outer.productName)
        // checkPayParams returns the name of an empty parameter. A null or empty result means the
        // check passed.
        if (!TextUtils.isEmpty(illegalName)) {
            outer.callback.callback(
                -107,
                "mdk pay failed cause: 支付参数为空，请检查，空参数名为：$illegalName", MDKTools.getString("pay_failed_illegal_params")
            )
            outer.executor.clearPreloadWeb()
            return
        }
        //支付参数检查完毕，正式进行创建订单流程
        outer.executor.startCreateOrderFlow(
            outer.amount,
            outer.gameProductId,
            outer.currency,
            outer.productName,
            outer.productDesc,
            outer.expend,
            outer.notifyUrl,
            outer.priceTier,
            outer.goodsPlat,
            outer.bizMeta,
            outer.callback
        )
    }
}
