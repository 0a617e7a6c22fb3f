/*
 * Shows short toasts on the application context.
 */
package com.landaren.combo.support

import android.widget.Toast
import com.torvinor.openapi.ComboApplication

object ToastUtils {
    @JvmStatic
    fun show(msg: String?) {
        // Null or empty text shows nothing. Toast needs a looper thread, so call this from the
        // main thread.
        if (!msg.isNullOrEmpty()) {
            Toast.makeText(ComboApplication.getContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }
}
