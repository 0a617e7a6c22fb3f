/*
 * Shows simple native dialogs on the activity ComboApplication tracks as current. The button has
 * no listener, so tapping it only closes the dialog.
 */
package com.torvinor.module.platform

import android.app.AlertDialog
import com.torvinor.openapi.ComboApplication

object CommonUIManager {
    /** A plain alert with one button on the current activity; nothing is shown without one. */
    fun showDefaultNativeAlert(message: String?, okText: String?) {
        val activity = ComboApplication.getCurrentActivity() ?: return
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(okText, null).show()
    }
}
