/*
 * Sends pay-stage trace events to H5LogProxy.
 */
package com.torvinor.module.platform.trace

import com.landaren.combo.trace.H5LogProxy

object MDKTracker {
    /** Records a pay stage (type, stage number and extra values) through the one event sink. */
    @JvmStatic
    @JvmOverloads
    fun tracePay(type: Int, stage: Int, extra: Map<String, Any?>? = null) {
        // The fixed keys are added last and win. For example, extra {stage=9, k=1} with type 2 and
        // stage 3 records stage 3, k 1, module pay_trace and type 2.
        H5LogProxy.recordEvent((extra ?: emptyMap()) + mapOf("module" to "pay_trace", "type" to type, "stage" to stage))
    }
}
