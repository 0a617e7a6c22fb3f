/*
 * Reports the device model name, never null.
 */
package com.landaren.combo.tracer

import android.os.Build

object DeviceParams {
    val deviceName: String
        get() = Build.MODEL ?: ""
}
