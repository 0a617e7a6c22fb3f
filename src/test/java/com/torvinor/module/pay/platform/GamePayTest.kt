/*
 * Runs game payments end to end: an order posted to PayTestRig's server, the cashier's answer, and
 * the result string the game callback records. The tests cover the signed order body and
 * attribution, the pay-limit alert with its once-a-day "don't remind" record, guest binding before
 * paying, server error codes, and cashier failure, cancel and bad input. Each reply must be queued
 * with rig.order or rig.reply before pay, and CashierStandIn.answer must be set before the cashier
 * is reached; an unanswered cashier yields -108 with null tips.
 */
package com.torvinor.module.pay.platform

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.account.GuestBinder
import com.landaRen.sdk.platform.module.passport.Account
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import com.landaren.combo.AlertActivity
import com.landaren.combo.attribution.AttributionRecorder
import com.torvinor.module.pay.platform.impl.pay.AbstractPayExecutor
import com.landaren.sdk.payplatform.cashier.CashierStandIn
import com.landaren.sdk.payplatform.enum_.PayFromType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GamePayTest {
    private val rig = PayTestRig()
    /**
     * Initialised after rig, since properties run in order, so the account and game config are
     * already set when the processor is built.
     */
    private val processor = PayPlatformHandler.getAbstractPayProcessor(PayFromType.GAME.value)

    @After
    fun tearDown() = rig.server.shutdown()

    /**
     * Defaults give a complete order. Passing note = null drops the note field, and an empty
     * productName is refused before any request.
     */
    private fun pay(productName: String = "Gems", goodsPlat: String? = null, note: String? = "note") = processor.startPay(
        600, "goods-1", "CNY", productName, "60 gems", note, "https://notify", "tier_1", goodsPlat, "meta-1", rig.callback
    )

    @Test
    fun gamePaymentPostsASignedOrderAndReportsTheCashierSuccess() {
        rig.order("order-1")
        CashierStandIn.answer(paid = true)
        // Cleared so the check below sees only this payment's order and pay records.
        AttributionRecorder.records.clear()
        pay(goodsPlat = "plat-1", note = null)

        assertTrue(rig.awaitResult().matches(Regex("success:.*orderId: order-1")))
        val body = rig.takeOrderRequest().json()
        assertEquals("token-1", body.getJSONObject("who").getString("token"))
        val order = body.getJSONObject("order")
        assertEquals("plat-1", order.getString("goods_plat"))
        assertFalse(order.has("note"))
        // The sign covers every order field except goods_plat and biz_meta, keyed with the rig's
        // app-key, so plat-1 here is sent but not signed.
        val signed = order.keys().asSequence().filter { it != "goods_plat" && it != "biz_meta" }.associateWith { order.get(it) }
        assertEquals(Tools.sign(signed, "app-key"), body.getString("sign"))
        // No "don't remind" record exists yet, so the flag is false.
        assertFalse(body.getBoolean("do_not_notice_again"))
        assertEquals(listOf("order", "pay"), AttributionRecorder.records.map { it.first })
        assertEquals("order-1", CashierStandIn.lastPay!!.first.orderId)
    }

    @Test
    fun payLimitAlertCancelsOrContinuesAndRemembersNoReminderToday() {
        // Non-null pay_limit_tips makes the processor start AlertActivity before the cashier.
        rig.order("order-2", tips = "You spent a lot today")
        pay()
        rig.await { AlertActivity.pending != null }
        // Kept to prove, after cancelling, that the cashier was never called for this order.
        val lastPay = CashierStandIn.lastPay
        // the host recreates the alert (a rotation) before the player chooses
        val alert = Robolectric.buildActivity(AlertActivity::class.java, rig.nextStartedActivity()).setup().recreate().get()
        // Checking the box before the negative button must both cancel with -108 and store today's
        // record, even across the recreate above.
        alert.findViewById<CheckBox>(android.R.id.checkbox).isChecked = true
        alert.findViewById<View>(android.R.id.button2).performClick()
        assertEquals("-108:null", rig.awaitResult())
        assertTrue(alert.isFinishing)
        assertSame(lastPay, CashierStandIn.lastPay)
        val today = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
        // The record maps a yyyyMMdd day to a JSON array of uids that asked not to be reminded.
        val record = JSONObject(PreferenceTools.getString(RuntimeEnvironment.getApplication(), AbstractPayExecutor.PAY_LIMIT_TIPS_KEY))
        assertEquals("10001", record.getJSONArray(today).getString(0))
        // Consumes order-2's request so the next take returns order-3's.
        rig.takeOrderRequest()

        rig.order("order-3", tips = "You spent a lot today")
        pay()
        rig.await { AlertActivity.pending != null }
        // Today's record makes the next order carry do_not_notice_again true. The server still
        // returns tips, so the alert shows again, and button1 goes on to the cashier.
        assertTrue(rig.takeOrderRequest().json().getBoolean("do_not_notice_again"))
        val again = Robolectric.buildActivity(AlertActivity::class.java, rig.nextStartedActivity()).setup().get()
        CashierStandIn.answer(paid = true)
        again.findViewById<View>(android.R.id.button1).performClick()
        assertTrue(rig.awaitResult().matches(Regex("success:.*orderId: order-3")))
    }

    @Test
    fun aGuestBindsBeforePayingAndOnlyThatPaymentCarriesTheBoundAccount() {
        MDKAccountManager.setCurrentAccount(Account("guest-1", "guest-token", true, true))
        pay()
        // Finishing the bind with no uid or token counts as cancelled: -107 with the binding
        // message, and no order request.
        GuestBinder.finish(null, null)
        assertEquals("-107:" + MDKTools.getString("pay_failed_binding_cancelled"), rig.awaitResult())

        rig.order("order-6")
        CashierStandIn.answer(paid = true)
        pay()
        GuestBinder.finish("20031", "tok_bound_31")
        assertTrue(rig.awaitResult().matches(Regex("success:.*orderId: order-6")))
        // The bound uid and token, with guest false, ride on that payment's success.
        assertEquals(listOf("uid" to "20031", "token" to "tok_bound_31", "guest" to false), rig.successData)

        MDKAccountManager.setCurrentAccount(Account("20032", "token-32", false, true))
        rig.order("order-7")
        CashierStandIn.answer(paid = true)
        pay()
        assertTrue(rig.awaitResult().matches(Regex("success:.*orderId: order-7")))
        // A later payment by a non-guest account reports no account data, and successData is
        // overwritten with that empty list.
        assertEquals(emptyList<Pair<String, Any?>>(), rig.successData)
    }

    @Test
    fun createOrderErrorsAlertSignOutOrFailWithTheirCodes() {
        val commonError = MDKTools.getString("pay_failed_common_error")
        // -502 fails at once with the common error and shows the server message in an alert.
        rig.reply(-502, message = "risk control")
        pay()
        assertEquals("-502:$commonError", rig.awaitResult())
        val riskAlert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("risk control", shadowOf(riskAlert).message)
        riskAlert.dismiss()

        rig.reply(-210, message = "token expired")
        pay()
        // -210 signs the player out and holds the result until the alert's positive button is
        // pressed.
        rig.await { ShadowAlertDialog.getLatestAlertDialog().isShowing }
        assertNull(MDKAccountManager.getCurrentAccount())
        assertTrue(rig.results.isEmpty())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("-108:$commonError", rig.awaitResult())

        // Sign in again, since -210 cleared the account.
        MDKAccountManager.setCurrentAccount(Account("10001", "t", false, true))
        // A retcode with no special handling maps to -999.
        rig.reply(7, message = "busy")
        pay()
        assertEquals("-999:$commonError", rig.awaitResult())
    }

    @Test
    fun cashierFailureCancelAndEmptyParamsGiveTheGameTheirCodes() {
        rig.order("order-4")
        // A cashier failure code gives -107 with the channel message. That answer is not kept, so
        // order-5 below falls back to -108.
        CashierStandIn.answer(paid = false, failCode = 5200)
        pay()
        assertEquals("-107:" + MDKTools.getString("pay_failed_channel_exception"), rig.awaitResult())

        rig.order("order-5")
        pay()
        assertEquals("-108:null", rig.awaitResult())

        pay(productName = "")
        assertEquals("-107:" + MDKTools.getString("pay_failed_illegal_params"), rig.awaitResult())
    }
}
