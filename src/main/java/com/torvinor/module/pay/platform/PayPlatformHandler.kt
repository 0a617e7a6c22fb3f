/*
 * Process-wide state of the pay module: a cache, filled on demand, of one processor per pay-from
 * type; a single loading dialog on the current activity; and the lifecycle id, amount and
 * guest-binding data of the current payment, each replaced by its setter.
 */
package com.torvinor.module.pay.platform

import android.app.Dialog
import android.widget.ProgressBar
import com.torvinor.module.pay.platform.impl.processor.AbstractPayPlatProcessor
import com.torvinor.module.pay.platform.impl.processor.PayPlatProcessor
import com.torvinor.openapi.ComboApplication

/** Keeps one processor per pay-from type, the loading dialog and the state of the current payment. */
object PayPlatformHandler {
    private val processors = HashMap<String, AbstractPayPlatProcessor>()
    private var loading: Dialog? = null
    private var payLifeCycleId = ""
    private var payAmount = 0
    private var userData: Map<String, Any?> = emptyMap()

    /** What a guest binding of the current payment verified; handed to the game with the pay result. */
    val updateUserData: Map<String, Any?>
        get() = userData

    /**
     * Synchronized, so two threads asking for the same new type share one PayPlatProcessor instead
     * of each creating one.
     */
    @Synchronized
    fun getAbstractPayProcessor(type: String): AbstractPayPlatProcessor =
        processors.getOrPut(type) { PayPlatProcessor(type) }

    fun startABTestRequest(type: String) {
        getAbstractPayProcessor(type).startABTestRequest()
    }

    fun showLoading() {
        // Closing first keeps at most one dialog; nothing is shown when there is no current
        // activity or it is finishing.
        closeLoading()
        val activity = ComboApplication.getCurrentActivity() ?: return
        if (activity.isFinishing) return
        loading = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun closeLoading() {
        val dialog = loading ?: return
        // Cleared before dismiss, so a failing dismiss still leaves no stale dialog behind.
        loading = null
        try {
            dialog.dismiss()
        } catch (e: IllegalArgumentException) {
            // the activity of the dialog is gone already
        }
    }

    fun setCurrentPayLifeCycleId(id: String) {
        payLifeCycleId = id
    }

    fun getCurrentPayLifeCycleId(): String = payLifeCycleId

    fun setCurrentPayAmount(amount: Int) {
        payAmount = amount
    }

    fun setUpdateUserData(map: Map<String, Any?>) {
        userData = map
    }
}
