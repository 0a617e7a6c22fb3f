/*
 * Adds shared payment context to tracking maps and hands them to a function the caller registered.
 * Callers first register through comboKibanaRecord, and may also store an OkHttp interceptor
 * through setNetInterceptor. Each kibanaRecord call then reads CashierConfig, EventTrack and
 * ContextUtils at that moment. It writes fixed keys into the given map and passes the map on.
 */
package com.landaren.sdk.payplatform.kibana

import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.report.EventTrack
import com.landaren.sdk.payplatform.utils.ContextUtils
import com.landaren.sdk.payplatform.utils.InstallStateUtils
import okhttp3.Interceptor

/**
 * 支付流程打点
 */
object KibanaTrack {
    /**
     * Outside code can read this but only set it through setNetInterceptor. This object only
     * stores it.
     */
    var netReportInterceptor: Interceptor? = null
        private set

    fun setNetInterceptor(callerNetReportInterceptor: Interceptor) {
        netReportInterceptor = callerNetReportInterceptor
    }

    /**
     * Stays null until comboKibanaRecord runs, and each later registration replaces the previous
     * one.
     */
    private var comboFunc: ((param: Map<String, Any>) -> Unit)? = null

    /**
     * 统一打点
     * @param callerComboToRecord 合并参数并执行打点的函数
     *  参数 - 最终上报的数据
     */
    fun comboKibanaRecord(callerComboToRecord: (param: Map<String, Any>) -> Unit) {
        comboFunc = callerComboToRecord
    }


    /**
     * 记录支付流程信息
     */
    fun kibanaRecord(data: MutableMap<String, Any>?) {
        // A null map is ignored and nothing is forwarded.
        if (data == null) return
        // Writes into the caller's own map, overwriting any existing values under these keys.
        data["pay_platform_lifecycle_id"] = CashierConfig.getCurrentLifeCycle()
        data["pay_platform_cashier_model_id"] = CashierConfig.getCashierModelId()
        // A missing current order is recorded as an empty order id.
        data["pay_platform_caller_order_id"] =
            CashierConfig.getCurrentOrderInfo()?.orderId ?: ""
        data["pay_platform_select_pay_type"] =
            EventTrack.currentSelectPayType
        data["pay_platform_select_pay_plat"] =
            EventTrack.currentSelectPayPlat
        // The signature key is added only when a context is available. Otherwise the map lacks it
        // entirely.
        ContextUtils.context?.let {
            data["pay_platform_package_signature"] =
                InstallStateUtils.getSignature(it)
        }
        // Without a registered function, the map is still modified but is not forwarded.
        comboFunc?.invoke(data)
    }
}
