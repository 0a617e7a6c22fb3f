/*
 * Declares a pay processor. init and onGameInit default to doing nothing. A payment starts either
 * from loose values or from a PayBean. The cloud sub-channel module's members come in through the
 * parent interface.
 */
package com.torvinor.module.pay.platform.api

import android.app.Application
import com.landaren.combo.base.IInvokeCallback

interface IPayProcessor : ICloudSubChannelPayModule {
    fun init(context: Application) {}

    fun onGameInit() {}

    fun startPay(
        amount: Int?, gameProductId: String?, currency: String?, productName: String?, productDesc: String?,
        expend: String?, notifyUrl: String?, priceTier: String?, goodsPlat: String?, bizMeta: String?,
        callback: IInvokeCallback
    )

    fun startPay(data: PayBean, callback: IInvokeCallback)

    fun startABTestRequest()

    fun didUsePayPlatform(): Boolean

    fun refreshInitStatus()
}
