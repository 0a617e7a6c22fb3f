/*
 * Base for UI events that run in a separate activity. Subclasses supply the presenter and show(),
 * and the activity reports back through closeActivity.
 */
package com.landaren.combo.plugin.ui

import android.app.Activity
import android.content.Intent
import com.torvinor.openapi.ComboApplication

/** A UI event shown in its own activity; the activity calls closeActivity when the user has chosen. */
abstract class BaseActivityComboUIEvent<P>(val interfaceId: String) {
    abstract fun getLifecyclePresenter(): P

    abstract fun show()

    open fun closeActivity(activity: Activity) {
        // Subclasses may override this to act on the close; the default only finishes the
        // activity.
        activity.finish()
    }

    /**
     * With no activity it starts from the application context, which Android allows only when the
     * intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    protected fun startActivity(activity: Activity?, intent: Intent) {
        (activity ?: ComboApplication.getContext()).startActivity(intent)
    }
}
