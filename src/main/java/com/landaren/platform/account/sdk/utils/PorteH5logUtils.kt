package com.landaren.platform.account.sdk.utils

import com.landaren.combo.trace.H5LogProxy

object PorteH5logUtils {
    /** One record of the account SDK: [scence] is its module, [type] what happened, [params] the details. */
    fun report(scence: String, type: String, params: Map<String, Any?>?) {
        val record = HashMap<String, Any?>()
        params?.let { record.putAll(it) }
        record["module"] = scence
        record["type"] = type
        H5LogProxy.recordEvent(record)
    }
}
