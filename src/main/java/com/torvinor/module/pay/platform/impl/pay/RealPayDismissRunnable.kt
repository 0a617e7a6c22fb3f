/*
 * A single shared Runnable that closes the pay platform's loading indicator and logs the
 * create-order dialog's dismissal, unless m__m takes over run at index 0.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.PayPlatformHandler
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object RealPayDismissRunnable : Runnable {
    @JvmField
    var m__m: RuntimeDirector? = null

    override fun run() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY)
            return
        }
        PayPlatformHandler.closeLoading()
        ComboLog.w("create order dialog dismiss")
    }
}
