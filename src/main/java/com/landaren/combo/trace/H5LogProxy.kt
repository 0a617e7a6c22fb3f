/*
 * Event recorder: every record is copied, kept in an in-memory list and logged. alarm builds a
 * record of the same shape with alarm fields added.
 */
package com.landaren.combo.trace

import android.util.Log
import java.util.Collections

/**
 * The one sink of event records. The log server is outside this SDK: each record is written as one
 * logcat line and kept in [records].
 */
object H5LogProxy {
    /**
     * Adds are thread-safe, but iterating needs synchronized(records), as with any
     * Collections.synchronizedList.
     */
    @JvmField
    val records: MutableList<Map<String, Any?>> = Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun recordEvent(data: Map<String, Any?>) {
        // The copy keeps later changes to the caller's map out of the stored record.
        val record = HashMap(data)
        records.add(record)
        Log.i("H5LogProxy", record.toString())
    }

    @JvmStatic
    fun alarm(code: Int, msg: String?, extra: Map<String, Any?>?) {
        // Alarm keys are added last, so they override same-named keys in extra. A null extra
        // records just the three alarm keys.
        recordEvent((extra ?: emptyMap()) + mapOf("type" to "alarm", "tk_code" to code, "tk_message" to msg))
    }
}
