/*
 * Adapts the pay platform's LasionCallBack to three lambdas: success runs paySuccess, and failures
 * are split by code between payFailed and payCancel. m__m can take over onSuccess at index 0 and
 * onFailed at index 1.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.framework.utils.ComboLog
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.payplatform.caller.LasionCallBack

class RealPayCallback(
    private val paySuccess: () -> Unit,
    private val payFailed: (code: Int, msg: String) -> Unit,
    private val payCancel: (code: Int, msg: String) -> Unit
) : LasionCallBack {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onSuccess() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY)
            return
        }
        paySuccess()
    }

    override fun onFailed(code: Int, msg: String) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, code, msg)
            return
        }
        ComboLog.w("pay platform pay failed $code | $msg")
        // Only codes 5200 and 7000 count as failures. Every other code, for example 0 or a
        // negative one, goes to payCancel with its code and message unchanged, after the warning
        // above is logged.
        if (code == 5200 || code == 7000) {
            payFailed(code, msg)
        } else {
            payCancel(code, msg)
        }
    }
}
