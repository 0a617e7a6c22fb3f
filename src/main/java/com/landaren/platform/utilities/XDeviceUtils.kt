/*
 * Memory probes: how far the JVM heap can still grow, and the RAM the system reports as available.
 */
package com.landaren.platform.utilities

import android.app.ActivityManager
import android.content.Context

object XDeviceUtils {
    /** Bytes the Java heap may still grow by. */
    fun getJavaHeapMemRemaining(): Long {
        val runtime = Runtime.getRuntime()
        // Used bytes are total minus free; e.g. max 512 MB, total 200 MB and free 50 MB give 512 -
        // 150 = 362 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())
    }

    /** Bytes of RAM the system reports available, -1 when it cannot tell. */
    fun getRamSpaceRemaining(context: Context): Long {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return -1L
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        return info.availMem
    }
}
