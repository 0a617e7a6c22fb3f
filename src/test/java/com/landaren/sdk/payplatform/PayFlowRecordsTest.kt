/*
 * Runs one Lasion payment, from init through configCashier to pay, and checks a record reported
 * through H5LogTrack while the payment is under way. That record must be filled with the payment's
 * context: the cashier lifecycle id, the model id given to configCashier, the caller's order id
 * and a select-pay-type key. The test also checks that the network interceptor handed to
 * H5LogTrack is the one KibanaTrack uses. The pay outcome and the dismiss lambda run only after
 * the main looper runs, so they are checked last.
 */
package com.landaren.sdk.payplatform

import android.app.Activity
import android.os.Looper
import com.landaren.combo.trace.H5LogProxy
import com.landaren.sdk.payplatform.caller.CustomPayInfo
import com.landaren.sdk.payplatform.caller.LasionCallBack
import com.landaren.sdk.payplatform.caller.LasionEnv
import com.landaren.sdk.payplatform.caller.PayOrderInfo
import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.enum_.PayFromType
import com.landaren.sdk.payplatform.h5log.H5LogTrack
import com.landaren.sdk.payplatform.kibana.KibanaTrack
import com.torvinor.module.pay.platform.impl.PayComboSupportApiImpl
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayFlowRecordsTest {

    @Test
    fun recordsDuringAPaymentCarryItsLifecycleCashierOrderAndPayType() {
        // A pass-through interceptor; only its identity matters, checked against KibanaTrack
        // below.
        val interceptor = Interceptor { it.proceed(it.request()) }
        H5LogTrack.setNetInterceptor(interceptor)
        Lasion.init(RuntimeEnvironment.getApplication(), "wx-app", "game_biz", LasionEnv.PROD, PayComboSupportApiImpl())
        // "cashier-7" is the model id that must appear on the record.
        Lasion.configCashier("cashier-7", true, 3, null, true, false, false)
        val results = mutableListOf<String>()
        var dismissed = false
        Lasion.pay(
            Robolectric.buildActivity(Activity::class.java).setup().get(),
            PayOrderInfo("order-42", "6.00", "goods-1", "Gems", "tier_1", "enc"),
            CustomPayInfo(PayFromType.CLOUD.value, "game", "region", "2"),
            object : LasionCallBack {
                override fun onSuccess() { results += "success" }
                override fun onFailed(code: Int, msg: String) { results += "failed $code" }
            },
            { dismissed = true }
        )

        // Reported after pay has started, so the record must receive the payment context added to
        // the given stage.
        H5LogTrack.reportH5Log(mapOf("pay_platform_stage" to "start_third_pay"))

        val record = H5LogProxy.records.last()
        assertEquals("start_third_pay", record["pay_platform_stage"])
        // The lifecycle id is generated by the payment; the test only requires it to be non-empty
        // and equal to the record's.
        val lifeCycle = CashierConfig.getCurrentLifeCycle()
        assertTrue(lifeCycle.isNotEmpty())
        assertEquals(lifeCycle, record["pay_platform_lifecycle_id"])
        assertEquals("cashier-7", record["pay_platform_cashier_model_id"])
        assertEquals("order-42", record["pay_platform_caller_order_id"])
        assertTrue(record.containsKey("pay_platform_select_pay_type"))
        assertSame(interceptor, KibanaTrack.netReportInterceptor)

        // In this environment pay ends with failure code -1 once the looper runs, and the dismiss
        // lambda also runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("failed -1"), results)
        assertTrue(dismissed)
    }
}
