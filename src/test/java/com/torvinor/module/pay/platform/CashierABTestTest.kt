/*
 * Seeds the preference cache with an A/B config for uid 10001 and the game pay source, queues a
 * different config on the server, and starts the A/B request. Before the main looper runs, the
 * processor must already answer from the cached config. rig.await then polls until the served
 * config replaces it and is written back to the cache, and a LasionConfig value set between the
 * two applies must survive the second.
 */
package com.torvinor.module.pay.platform

import com.landaRen.support.utils.MD5Utils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.sdk.payplatform.LasionConfig
import com.landaren.sdk.payplatform.enum_.PayFromType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CashierABTestTest {
    private val rig = PayTestRig()

    @After
    fun tearDown() = rig.server.shutdown()

    @Test
    fun cachedResultFirstThenServerResultIsAppliedSavedAndLasionInitialisedOnce() {
        val app = RuntimeEnvironment.getApplication()
        val cacheKey = "mihoyo_pay_platform_ab_test_cache_10001_" + PayFromType.GAME.value
        PreferenceTools.saveString(app, cacheKey, """{"config_id":"20","configs":{"card_type":"h5","cashier_id":"cached"}}""")
        rig.abReplies += """{"retcode":0,"message":"OK","data":[
            {"config_id":"20","configs":{"card_type":"native","cashier_id":"served"}},
            {"config_id":"11","configs":{"fold_other":"false"}}]}"""
        val processor = PayPlatformHandler.getAbstractPayProcessor(PayFromType.GAME.value)

        processor.startABTestRequest()
        assertEquals("cached", processor.abTestCashierId())
        assertTrue(processor.didUsePayPlatform())
        assertFalse(processor.blockH5Cashier())
        assertEquals(3, processor.limitInt())
        LasionConfig.gameBiz = "set after init"

        rig.await { processor.abTestCashierId() == "served" }
        assertTrue(processor.blockH5Cashier())
        assertFalse(processor.abTestFoldOther())
        assertTrue(PreferenceTools.getString(app, cacheKey).contains("served"))
        assertEquals("set after init", LasionConfig.gameBiz)
        val body = rig.server.takeRequest().json()
        // Scenes 11, 12, 13 and 20 are requested. app_sign is the MD5 of experiment_id (empty),
        // scene_id and uid joined as a query string in key order, with the key appended.
        assertEquals("11,12,13,20", body.getString("scene_id"))
        assertEquals(
            MD5Utils.toMD5("experiment_id=&scene_id=11,12,13,20&uid=10001&key=pay_ab_test_app_key"),
            body.getString("app_sign")
        )
    }
}
