/*
 * Holds a payment on a reminder screen. The caller stores a PayLimitAlert in pending and shows its
 * event, and this activity reads that reminder in onCreate. The player's answer is written into
 * the two shared flags before the event's closeActivity runs, so the flags hold the final choice
 * by then.
 */
package com.landaren.combo

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.sdk.payplatform.lasion.R
import kotlin.jvm.internal.Ref

/**
 * Shows the pending pay-limit reminder with continue / cancel and a "no reminder today" check,
 * puts the choice into the event's flags and hands the activity to the event's closeActivity.
 */
class AlertActivity : Activity() {
    /**
     * Everything one reminder needs. The two Ref.BooleanRef values are the caller's own boxes, so
     * writing their element hands the answer back without a return value.
     */
    class PayLimitAlert(
        val event: BaseActivityComboUIEvent<*>,
        val message: String,
        val continuePay: Ref.BooleanRef,
        val noTipToday: Ref.BooleanRef
    )

    companion object {
        /** The reminder the next AlertActivity shows; set before the event's show(), kept until the player chooses. */
        @JvmStatic
        var pending: PayLimitAlert? = null
    }

    private var alert: PayLimitAlert? = null
    private lateinit var noTip: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // pending is read but not cleared here, so an activity recreated before the player chooses
        // shows the same reminder again.
        val shown = pending
        // With nothing pending there is nothing to ask, so the activity closes at once and no
        // flags are touched.
        if (shown == null) {
            finish()
            return
        }
        alert = shown
        noTip = CheckBox(this).apply {
            id = android.R.id.checkbox
            setText(R.string.pay_limit_no_tip_today)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(context).apply {
                id = android.R.id.message
                text = shown.message
            })
            addView(noTip)
            addView(button(android.R.id.button1, R.string.pay_limit_continue, true))
            addView(button(android.R.id.button2, R.string.pay_limit_cancel, false))
        })
    }

    private fun button(viewId: Int, textId: Int, goOn: Boolean) = Button(this).apply {
        id = viewId
        setText(textId)
        setOnClickListener { choose(goOn) }
    }

    private fun choose(goOn: Boolean) {
        // alert is cleared on the first choice, so a second tap, or a back press after a button,
        // does nothing and the flags are written only once.
        val shown = alert ?: return
        alert = null
        // Clears pending only while it is still this reminder, so a newer one set in the meantime
        // stays for its own activity.
        if (pending === shown) pending = null
        shown.continuePay.element = goOn
        shown.noTipToday.element = noTip.isChecked
        shown.event.closeActivity(this)
    }

    @Deprecated("Back cancels the payment")
    override fun onBackPressed() {
        // While a reminder is open, back counts as cancel and keeps the checkbox state. After a
        // choice it falls back to normal back handling.
        if (alert == null) super.onBackPressed() else choose(false)
    }
}
