/*
 * Cloud sub-channel order calls of the pay module: creating an order reports through three
 * lambdas, for success, failure and cancel, and checking an order reports through two; here the
 * failure code may be null, while the matching calls of IPayExecutor pass a non-null Int.
 */
package com.torvinor.module.pay.platform.api

import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.landaren.combo.base.IInvokeCallback

/** The pay module as the cloud sub-channel sees it (ModulesManager.loadModule("pay")). */
interface ICloudSubChannelPayModule {
    fun cloudSubChannelCreateOrder(
        subChannelType: String,
        mihoyoOpenId: String,
        specialInfo: String,
        payBean: PayBean,
        callback: IInvokeCallback,
        createOrderSuccess: (CreateOrderV2Entity?) -> Unit,
        createOrderFailed: (code: Int?, message: String?) -> Unit,
        createOrderCancel: (subChannelType: String?) -> Unit
    )

    fun cloudSubChannelCheckOrder(
        orderId: String,
        checkOrderSuccess: (PayCheckOrderEntity?) -> Unit,
        checkOrderFailed: (code: Int?, message: String?) -> Unit
    )
}
