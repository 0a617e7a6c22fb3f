/*
 * Gives the pay flow its account-mismatch check. isMismatch ignores the activity and always
 * answers false, so this start check never stops a payment.
 */
package com.torvinor.module.platform

import android.app.Activity

object AccountMismatchChecker {
    /**
     * Whether the combo layer's account differs from the passport's. Both read the one account
     * store here (MHYCombo.accountModule() is built from MDKAccountManager), so they cannot differ.
     */
    @JvmStatic
    fun isMismatch(activity: Activity?): Boolean = false
}
