/*
 * Turns a pay-module report into one flat event map for H5LogProxy.
 */
package com.landaRen.sdk.platform.module.kibana

import com.landaren.combo.trace.H5LogProxy

object MDKKibanaReport {
    /** Records a pay-module event through the one event sink. */
    @JvmStatic
    @JvmOverloads
    fun payModuleKibanaReport(
        kibanaMessage: String,
        kibanaBusiness: Map<String, Any?>,
        code: Int = 0,
        isSuccess: Boolean = false,
        needReport: Boolean = false,
        needCache: Boolean = false
    ) {
        // The fixed keys come last in the map sum, so they override same-named keys in
        // kibanaBusiness. For example, a business entry "code" to 7 is recorded as the code
        // argument instead, which is 0 by default.
        H5LogProxy.recordEvent(
            kibanaBusiness + mapOf(
                "module" to "pay",
                "kibana_message" to kibanaMessage,
                "code" to code,
                "is_success" to isSuccess,
                "need_report" to needReport,
                "need_cache" to needCache
            )
        )
    }
}
