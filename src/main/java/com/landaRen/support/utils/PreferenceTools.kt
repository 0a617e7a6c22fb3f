/*
 * Reads and writes strings in one private SharedPreferences file that all callers share.
 */
package com.landaRen.support.utils

import android.content.Context

object PreferenceTools {
    private const val NAME = "combo_sdk_preferences"

    /** The saved value, or "" when there is none. */
    @JvmStatic
    fun getString(context: Context, key: String): String =
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "") ?: ""

    @JvmStatic
    fun saveString(context: Context, key: String, value: String?) {
        // apply changes the in-memory value at once and writes to disk in the background. A null
        // value removes the key, so a later getString returns "".
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
