/*
 * Small lookups against the app-wide context and the current activity that ComboApplication holds.
 */
package com.landaRen.sdk.platform.common.utils

import com.torvinor.openapi.ComboApplication

object MDKTools {
    /** The string resource of that name in the app package, or "" when there is none. */
    @JvmStatic
    fun getString(name: String): String {
        val context = ComboApplication.getContext()
        // getIdentifier searches by name at run time and answers 0 when the app has no such
        // string, and that case returns "" rather than throwing.
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) "" else context.getString(id)
    }

    @JvmStatic
    fun isActivityEmpty(): Boolean = ComboApplication.getCurrentActivity() == null
}
