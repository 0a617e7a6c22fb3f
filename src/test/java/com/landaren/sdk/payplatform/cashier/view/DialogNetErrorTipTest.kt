/*
 * Shows DialogNetErrorTip, built from an error code, a tip text and a needClose flag, in a
 * FragmentActivity and checks its button. With needClose, the button sets
 * VMContainer.closeActivity to true and leaves the dialog shown; without it, the button dismisses
 * the dialog and leaves closeActivity unset. Every show reports error_tip_show and every accepted
 * click reports error_tip_know, each with the code as stage_param. Clicks closer together than
 * OnSingleClickListener.MIN_INTERVAL_MS are dropped. tearDown resets the shared CashierConfig and
 * LasionConfig values the second test changes.
 */
package com.landaren.sdk.payplatform.cashier.view

import android.graphics.Typeface
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.landaren.sdk.payplatform.LasionConfig
import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.cashier.viewmodel.VMContainer
import com.landaren.sdk.payplatform.kibana.KibanaTrack
import com.landaren.sdk.payplatform.lasion.R
import com.landaren.sdk.payplatform.lasion.databinding.FragmentLaisonPayNetErrorBinding
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class DialogNetErrorTipTest {
    /**
     * Every record KibanaTrack reports during a test.
     */
    private val records = mutableListOf<Map<String, Any>>()
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java)
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        KibanaTrack.comboKibanaRecord { records += it }
        activity = controller.setup().get()
    }

    @After
    fun tearDown() {
        CashierConfig.buttonTextItalic = false
        LasionConfig.fontPath = null
        controller.pause().stop().destroy()
    }

    /**
     * Shows the dialog under the tag net_error and runs the looper, so its view exists before the
     * caller binds it.
     */
    private fun show(tips: String, needClose: Boolean): DialogNetErrorTip =
        DialogNetErrorTip("7001", tips, needClose).also {
            it.show(activity.supportFragmentManager, "net_error")
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * One "stage param" string per record, e.g. "error_tip_show 7001".
     */
    private fun stages() = records.map { "${it["pay_platform_stage"]} ${it["stage_param"]}" }

    @Test
    fun buttonClosesTheCashierOnce() {
        show("Network busy", needClose = true)
        // a recreated activity brings the dialog back with its tips and code
        activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("net_error") as DialogNetErrorTip
        val binding = FragmentLaisonPayNetErrorBinding.bind(dialog.requireView())
        assertEquals("Network busy", binding.netErrorTip.text.toString())
        // The ViewModel is taken from the recreated activity, the one the restored dialog writes
        // to.
        val closeActivity = ViewModelProvider(activity)[VMContainer::class.java].closeActivity

        val button = binding.getItButton
        button.performClick()
        button.performClick() // too soon: dropped
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, closeActivity.value)
        assertTrue(dialog.isAdded)
        // The dialog stays added because needClose only signals closeActivity.
        assertEquals(listOf("error_tip_show 7001", "error_tip_show 7001", "error_tip_know 7001"), stages())

        // Advancing the clock by the full interval lets the next click through, adding a fourth
        // record.
        ShadowSystemClock.advanceBy(Duration.ofMillis(OnSingleClickListener.MIN_INTERVAL_MS))
        button.performClick()
        assertEquals(4, records.size)
    }

    @Test
    fun buttonOnlyDismisses() {
        // a font path with no file: no typeface, so the italic button style applies
        LasionConfig.fontPath = "/no/such/font.ttf"
        CashierConfig.buttonTextItalic = true
        val dialog = show("", needClose = false)
        val binding = FragmentLaisonPayNetErrorBinding.bind(dialog.requireView())
        // Empty tips fall back to the lasion_net_error_tip string.
        assertEquals(activity.getString(R.string.lasion_net_error_tip), binding.netErrorTip.text.toString())
        val button = binding.getItButton
        assertEquals(Typeface.ITALIC, button.typeface.style)

        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Without needClose the click removes the dialog, and closeActivity stays null.
        assertFalse(dialog.isAdded)
        assertNull(ViewModelProvider(activity)[VMContainer::class.java].closeActivity.value)
        assertEquals(listOf("error_tip_show 7001", "error_tip_know 7001"), stages())
    }
}
