package com.landaren.combo.framework

import com.torvinor.module.pay.platform.PayPlatformHandler

object ModulesManager {
    /** "pay" gives the pay processor of the cloud sub-channel; there are no other modules. */
    @JvmStatic
    fun loadModule(name: String): Any? = when (name) {
        "pay" -> PayPlatformHandler.getAbstractPayProcessor("pay_for_cloud_sub_channel")
        else -> null
    }
}
