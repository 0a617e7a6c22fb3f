/*
 * Builds one flat record for H5LogProxy from the caller's params.
 */
package com.landaren.platform.account.sdk.utils

import com.landaren.combo.trace.H5LogProxy

object PorteH5logUtils {
    /** One record of the account SDK: [scene] is its module, [type] what happened, [params] the details. */
    fun report(scene: String, type: String, params: Map<String, Any?>?) {
        val record = HashMap<String, Any?>()
        params?.let { record.putAll(it) }
        // Set after the params are copied, so a params key named module or type is overwritten by
        // scene and type.
        record["module"] = scene
        record["type"] = type
        H5LogProxy.recordEvent(record)
    }
}
