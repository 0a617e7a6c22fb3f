/*
 * Serialization helpers built on one shared Gson instance.
 */
package com.landaren.combo.utils

import com.google.gson.Gson

/** The SDK's one JSON helper (Gson). */
object JSONHelper {
    /**
     * Gson is thread-safe, so one instance serves all callers.
     */
    private val gson = Gson()

    /**
     * Serializing null gives the text "null".
     */
    @JvmStatic
    fun toJSONString(obj: Any?): String = gson.toJson(obj)

    /** The parsed object, or null for empty or bad JSON. */
    @JvmStatic
    fun <T> fromJSON(json: String?, cls: Class<T>): T? =
        if (json.isNullOrEmpty()) null else runCatching { gson.fromJson(json, cls) }.getOrNull()
}
