/*
 * Each outcome carries optional strings; onFailed also takes a failure type and a code, and its
 * result may be left out.
 */
package com.landaren.sdk.payplatform.cashier.repository

/**
 * The answer of a third-party payment (Alipay, WeChat app or H5).
 */
interface IThirdPayCallBack {
    fun onSuccess(memo: String?, result: String?)

    fun onCancel(memo: String?, result: String?)

    /**
     * @param type a [com.landaren.sdk.payplatform.report.FailType] value
     */
    fun onFailed(type: Int, code: String?, msg: String?, result: String? = null)
}
