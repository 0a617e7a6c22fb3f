/*
 * Logcat output at verbose, debug and warning levels, all under the tag Lasion.
 */
package com.landaren.sdk.payplatform.utils

import android.util.Log

/**
 * Logcat output of the pay platform, under one tag.
 */
object LasionLog {
    private const val TAG = "Lasion"

    fun v(msg: String) {
        Log.v(TAG, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun w(msg: String) {
        Log.w(TAG, msg)
    }
}
