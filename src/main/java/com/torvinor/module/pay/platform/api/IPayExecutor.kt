/*
 * Starts payments either from a PayBean or from separate fields, and carries the same cloud
 * sub-channel order calls as ICloudSubChannelPayModule, except that failure codes are a non-null
 * Int.
 */
package com.torvinor.module.pay.platform.api

import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.landaren.combo.base.IInvokeCallback

interface IPayExecutor {
    fun startPay(data: PayBean, callback: IInvokeCallback)

    /**
     * Every field is nullable, so checks for missing values fall to the implementation.
     */
    fun startPay(
        amount: Int?, gameProductId: String?, currency: String?, productName: String?, productDesc: String?,
        expend: String?, notifyUrl: String?, priceTier: String?, goodsPlat: String?, bizMeta: String?,
        callback: IInvokeCallback
    )

    fun cloudSubChannelCreateOrder(
        subChannelType: String,
        mihoyoOpenId: String,
        specialInfo: String,
        payBean: PayBean,
        callback: IInvokeCallback,
        createOrderSuccess: (CreateOrderV2Entity?) -> Unit,
        createOrderFailed: (Int, String?) -> Unit,
        createOrderCancel: (String?) -> Unit
    )

    fun cloudSubChannelCheckOrder(
        orderId: String,
        checkOrderSuccess: (PayCheckOrderEntity?) -> Unit,
        checkOrderFailed: (Int, String?) -> Unit
    )
}
