/*
 * Passes each record the pay platform asks to keep straight to H5LogProxy.recordEvent, unchanged
 * and unfiltered.
 */
package com.torvinor.module.pay.platform.impl

import com.landaren.combo.trace.H5LogProxy
import com.landaren.sdk.payplatform.caller.ILasionSupportApi

/**
 * The pay platform's records go to the SDK's one record sink.
 */
class PayComboSupportApiImpl : ILasionSupportApi {
    override fun comboKibanaRecord(param: Map<String, Any>) {
        H5LogProxy.recordEvent(param)
    }
}
