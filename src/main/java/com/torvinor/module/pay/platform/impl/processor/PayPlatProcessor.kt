/*
 * Builds, for one pay-from type string, the A/B manager and the executor that the base processor
 * works with; each gather call makes a new object.
 */
package com.torvinor.module.pay.platform.impl.processor

import com.torvinor.module.pay.platform.api.IABTestManager
import com.torvinor.module.pay.platform.api.IPayExecutor
import com.torvinor.module.pay.platform.impl.abtest.PayABTestManager
import com.torvinor.module.pay.platform.impl.pay.CloudByGameItemPayExecutor
import com.torvinor.module.pay.platform.impl.pay.CloudPayExecutor
import com.torvinor.module.pay.platform.impl.pay.CloudSubChannelPayExecutor
import com.torvinor.module.pay.platform.impl.pay.GamePayExecutor
import com.landaren.sdk.payplatform.enum_.PayFromType

/** The processor of one pay-from type: the executor is picked by the type, the A/B manager is per type. */
class PayPlatProcessor(private val type: String) : AbstractPayPlatProcessor() {
    override fun gatherABTestManager(): IABTestManager = PayABTestManager(type)

    /**
     * Matches the type against the PayFromType values and the local sub-channel constant. The
     * constructor accepts any string, so an unknown type throws IllegalArgumentException only when
     * the executor is gathered.
     */
    override fun gatherPayExecutor(): IPayExecutor = when (type) {
        PayFromType.GAME.value -> GamePayExecutor()
        PayFromType.CLOUD.value -> CloudPayExecutor()
        PayFromType.CLOUD_BUY_GAME_ITEM.value -> CloudByGameItemPayExecutor()
        CLOUD_SUB_CHANNEL -> CloudSubChannelPayExecutor()
        else -> throw IllegalArgumentException("unknown pay type $type")
    }

    companion object {
        const val CLOUD_SUB_CHANNEL = "pay_for_cloud_sub_channel"
    }
}
