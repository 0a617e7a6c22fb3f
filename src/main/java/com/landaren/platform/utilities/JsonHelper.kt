/*
 * Kotlin entry to combo JSONHelper.fromJSON, also callable statically from Java.
 */
package com.landaren.platform.utilities

import com.landaren.combo.utils.JSONHelper

object JsonHelper {
    @JvmStatic
    fun <T> fromJSON(json: String?, cls: Class<T>): T? = JSONHelper.fromJSON(json, cls)
}
