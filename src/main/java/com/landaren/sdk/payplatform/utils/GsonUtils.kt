/*
 * Serialises any object, or null, through combo JSONHelper; static for Java callers.
 */
package com.landaren.sdk.payplatform.utils

import com.landaren.combo.utils.JSONHelper

object GsonUtils {
    @JvmStatic
    fun toString(obj: Any?): String = JSONHelper.toJSONString(obj)
}
