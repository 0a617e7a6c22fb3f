/*
 * Name-based module lookup. "pay" resolves on each call to PayPlatformHandler's processor for the
 * cloud sub-channel, and any other name yields null, which callers must handle.
 */
package com.landaren.combo.framework

import com.torvinor.module.pay.platform.PayPlatformHandler
import com.torvinor.module.pay.platform.impl.processor.PayPlatProcessor

object ModulesManager {
    /** "pay" gives the pay processor of the cloud sub-channel; there are no other modules. */
    @JvmStatic
    fun loadModule(name: String): Any? = when (name) {
        "pay" -> PayPlatformHandler.getAbstractPayProcessor(PayPlatProcessor.CLOUD_SUB_CHANNEL)
        else -> null
    }
}
