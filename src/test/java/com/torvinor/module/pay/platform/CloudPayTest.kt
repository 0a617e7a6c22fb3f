/*
 * Drives the cloud pay paths through PayPlatformHandler and the loaded pay module against
 * PayTestRig's server. The first test sends the order to a URL and headers taken from the bean's
 * data JSON and checks what the cashier receives. The second shows the game-item source refusing a
 * bean without role and region, then paying through the cashier named in the cached A/B config.
 * The third runs the sub-channel create and check-order calls through their lambdas. No cashier
 * answer is set here, so both pays end at -108 with null tips, as the unanswered order-5 case in
 * GamePayTest does.
 */
package com.torvinor.module.pay.platform

import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.framework.ModulesManager
import com.landaren.sdk.payplatform.caller.CustomPayInfo
import com.landaren.sdk.payplatform.cashier.CashierConfig
import com.landaren.sdk.payplatform.cashier.CashierStandIn
import com.landaren.sdk.payplatform.enum_.PayFromType
import com.torvinor.module.pay.platform.api.ICloudSubChannelPayModule
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CloudPayTest {
    private val rig = PayTestRig()

    @After
    fun tearDown() = rig.server.shutdown()

    /**
     * A fresh bean on every call, so the roleId and region set by apply in one payment cannot leak
     * into the next.
     */
    private fun bean() = PayBean(600, "goods-1", "CNY", "Gems", "60 gems", "note", "https://notify", "tier_1", null, null)

    @Test
    fun cloudPaymentPostsToTheGivenUrlWithItsHeadersAndHandsTheCashierItsInfo() {
        rig.order("cloud-1")
        val bean = bean().apply {
            // data is itself a JSON string, and extra_headers is a JSON string nested inside it;
            // the numeric client_type 9 reaches the cashier as the string "9".
            data = JSONObject(
                mapOf(
                    "create_order_url" to rig.server.url("/cloud/order").toString(),
                    "extra_headers" to """{"x-cloud-ticket":"ticket-1"}""",
                    "game" to "cloud-game", "region" to "cloud-region", "client_type" to 9, "app_key" to "cloud-key"
                )
            ).toString()
        }
        PayPlatformHandler.getAbstractPayProcessor(PayFromType.CLOUD.value).startPay(bean, rig.callback)

        assertEquals("-108:null", rig.awaitResult())
        // takeOrderRequest skips A/B requests, so this is the order post itself, sent to the
        // custom path rather than the base URL.
        val request = rig.takeOrderRequest()
        assertEquals("/cloud/order", request.path)
        assertEquals("ticket-1", request.getHeader("x-cloud-ticket"))
        assertEquals("cloud-region", request.json().getJSONObject("order").getString("region"))
        assertEquals(CustomPayInfo(PayFromType.CLOUD.value, "cloud-game", "cloud-region", "9"), CashierStandIn.lastPay!!.second)
    }

    @Test
    fun cloudGameItemPaymentNeedsRoleAndRegionThenPaysThroughTheABConfiguredCashier() {
        // The same processor serves both payments, so the refused first call must leave it able to
        // pay again.
        val processor = PayPlatformHandler.getAbstractPayProcessor(PayFromType.CLOUD_BUY_GAME_ITEM.value)
        processor.startPay(bean(), rig.callback)
        // No order reply is queued, and the role-9 uid checked later proves this refused call sent
        // no order request.
        assertTrue(rig.awaitResult().startsWith("-107:"))

        // The cache is seeded after the refusal. The server's empty data list leaves the cached
        // item-cashier config in force, as the CashierConfig checks at the end show.
        PreferenceTools.saveString(
            RuntimeEnvironment.getApplication(),
            "mihoyo_pay_platform_ab_test_cache_10001_" + PayFromType.CLOUD_BUY_GAME_ITEM.value,
            """{"config_id":"20","configs":{"card_type":"native","cashier_id":"item-cashier"}}"""
        )
        rig.abReplies += """{"retcode":0,"message":"OK","data":[]}"""
        rig.order("item-1")
        processor.startPay(bean().apply { roleId = "role-9"; region = "region-9" }, rig.callback)

        assertEquals("-108:null", rig.awaitResult())
        val body = rig.takeOrderRequest().json()
        // The game-item order carries special_info clgm and sends the role id as the order's uid.
        assertEquals("clgm", body.getString("special_info"))
        assertEquals("role-9", body.getJSONObject("order").getString("uid"))
        assertEquals("item-cashier", CashierConfig.cashierId)
        assertTrue(CashierConfig.blockH5Cashier)
    }

    @Test
    fun subChannelOrderAndCheckOrderReachTheirLambdas() {
        // The module is looked up by its name and cast to the sub-channel interface.
        val module = ModulesManager.loadModule("pay") as ICloudSubChannelPayModule
        val answers = mutableListOf<Any?>()
        rig.order("sub-1")
        // Every lambda appends to answers, so the test reads whichever fired first: the created
        // entity on success, or the bare code from the failure lambda.
        module.cloudSubChannelCreateOrder(
            "douyin", "open-1", "risk-1", bean(), rig.callback,
            { answers += it }, { code, _ -> answers += code }, { answers += it }
        )
        rig.await { answers.isNotEmpty() }
        // removeAt empties the list again so the next await waits for a new answer.
        assertEquals("sub-1", (answers.removeAt(0) as CreateOrderV2Entity).orderNo)
        val body = rig.takeOrderRequest().json()
        assertEquals("open-1", body.getString("open_id"))
        assertEquals("risk-1", body.getString("special_info"))

        // A check-order reply with status success must come back as a successful entity, while
        // retcode -20 below reaches only the failure lambda as its code.
        rig.reply(0, mapOf("status" to "success"))
        module.cloudSubChannelCheckOrder("sub-1", { answers += it }, { code, _ -> answers += code })
        rig.await { answers.isNotEmpty() }
        assertTrue((answers.removeAt(0) as PayCheckOrderEntity).isSuccessful)

        rig.reply(-20, message = "no such order")
        module.cloudSubChannelCheckOrder("sub-1", { answers += it }, { code, _ -> answers += code })
        rig.await { answers.isNotEmpty() }
        assertEquals(-20, answers[0])
    }
}
