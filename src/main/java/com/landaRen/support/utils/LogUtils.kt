/*
 * Routes debug and warning text to ComboLog and gives Java callers static entry points.
 */
package com.landaRen.support.utils

import com.torvinor.framework.utils.ComboLog

object LogUtils {
    @JvmStatic
    fun d(msg: String?) = ComboLog.d(msg)

    @JvmStatic
    fun w(msg: String?) = ComboLog.w(msg)
}
