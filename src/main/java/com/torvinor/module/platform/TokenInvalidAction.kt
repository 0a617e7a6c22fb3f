/*
 * Handles an expired sign-in by clearing the current account, after a blocking dialog when there
 * is a live activity to show it on.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.app.AlertDialog
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.passport.MDKAccountManager

/** Tells the player the sign-in has expired; on OK the account is signed out, then callback runs. */
object TokenInvalidAction {
    fun invoke(activity: Activity?, message: String?, callback: (() -> Unit)?) {
        val logout = {
            MDKAccountManager.setCurrentAccount(null)
            callback?.invoke()
        }
        // No activity, or one already finishing, skips the dialog and signs out at once, so
        // callback still runs.
        if (activity == null || activity.isFinishing) {
            logout()
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(MDKTools.getString("tips_ok")) { _, _ -> logout() }
            .show()
    }
}
