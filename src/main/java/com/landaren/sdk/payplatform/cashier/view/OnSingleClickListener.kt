/*
 * A click filter timed on the monotonic elapsedRealtime clock.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.os.SystemClock
import android.view.View

/**
 * Hands a tap on to [onSingleClick] unless it comes within [MIN_INTERVAL_MS] of the last one
 * handed on.
 */
abstract class OnSingleClickListener : View.OnClickListener {
    /**
     * -1 marks that no tap has happened yet, so the first tap always passes.
     */
    private var lastClickTime = -1L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        // Dropped taps keep the old time: taps at 1000, 1300 and 1600 ms pass, drop and pass.
        if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL_MS) return
        lastClickTime = now
        onSingleClick(v)
    }

    abstract fun onSingleClick(v: View)

    companion object {
        const val MIN_INTERVAL_MS = 500L
    }
}
