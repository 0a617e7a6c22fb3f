/*
 * Stores one account as Gson JSON under a single key of a private preferences file and reads it
 * back; saveAccount replaces whatever was stored, and getCurrentAccount gives null when nothing is
 * stored or the stored text no longer parses.
 */
package com.landaren.platform.account.sdk

import android.content.Context

import com.google.gson.Gson
import com.torvinor.openapi.ComboApplication

/**
 * Keeps the current account of the account SDK in SharedPreferences.
 */
object PorteAccountManager {
    private const val PREFS = "porte_account"
    private const val KEY_CURRENT = "current_account"

    private fun prefs() = ComboApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getCurrentAccount(): PorteAccount? {
        val json = prefs().getString(KEY_CURRENT, null) ?: return null
        return try {
            Gson().fromJson(json, PorteAccount::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun saveAccount(account: PorteAccount) {
        prefs().edit().putString(KEY_CURRENT, Gson().toJson(account)).apply()
    }
}
