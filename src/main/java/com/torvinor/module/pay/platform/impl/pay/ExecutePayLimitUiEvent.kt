/*
 * Shows the payment-limit alert as its own activity, then continues or cancels the payment when
 * that activity closes. The two Ref.BooleanRef fields are shared with whoever created the event.
 * They are read only at close time, so the choices recorded while the alert is open decide the
 * outcome. Each override can be taken over by m__m at its index.
 */
package com.torvinor.module.pay.platform.impl.pay

import android.app.Activity
import android.content.Intent
import com.torvinor.module.platform.CommonPresenter
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.AlertActivity
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import kotlin.jvm.internal.Ref

class ExecutePayLimitUiEvent(
    private val executor: AbstractPayExecutor,
    private val hasClickContinuePay: Ref.BooleanRef,
    private val continuePayFlow: () -> Unit,
    private val cancelPayFlow: () -> Unit,
    private val noTipTodaySelected: Ref.BooleanRef,
    interfaceId: String
) : BaseActivityComboUIEvent<CommonPresenter>(interfaceId) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * A new CommonPresenter is built from interfaceId on each call unless redirected.
     */
    override fun getLifecyclePresenter(): CommonPresenter {
        val director = m__m
        return if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, ArrayHelper.EMPTY) as CommonPresenter
        } else {
            CommonPresenter(interfaceId)
        }
    }

    override fun show() {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, ArrayHelper.EMPTY)
            return
        }
        // NEW_TASK lets the start work from the current activity context, and CLEAR_TOP brings an
        // existing AlertActivity forward instead of stacking another one; ALTER_CLASS names the
        // alert to show.
        val act = ComboApplication.getCurrentActivity()
        startActivity(act, Intent(act, AlertActivity::class.java).apply {
            putExtra(
                "ALTER_CLASS",
                "Common.AlertNative"
            )
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        })
    }

    override fun closeActivity(activity: Activity) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, activity)
            return
        }
        // The alert is finished with no exit animation before either flow runs.
        activity.finish()
        activity.overridePendingTransition(0, 0)
        // When hasClickContinuePay is false, the payment is cancelled.
        if (hasClickContinuePay.element) {
            continuePayFlow()
        } else {
            cancelPayFlow()
        }
        // The limit record is updated after the chosen flow has started, using the no-tip-today
        // choice as it stands at close.
        executor.updatePayLimitRecord(noTipTodaySelected.element)
    }
}
