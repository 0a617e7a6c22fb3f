/*
 * Runs a per-module A/B test flow that picks which cashier the pay module uses and sets up the pay
 * platform SDK when needed. startABTestRequest first loads the last saved results from
 * preferences, so the flags have values before any network reply, then posts the scene ids and
 * writes each returned entry back to preferences under a key built from prefix, account id and
 * spSuffix. Subclasses supply the default support flag, the scene ids and the app credentials.
 * initPayPlatform runs whenever the chosen cashier type is not OLD; it can run twice per start,
 * but the SDK setup inside it runs once per instance.
 */
package com.torvinor.module.pay.platform.impl.abtest

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.pay.platform.ABTestCashierType
import com.torvinor.module.pay.platform.ABTestValue
import com.torvinor.module.pay.platform.ComboEnv
import com.torvinor.module.pay.platform.api.IABTestManager
import com.torvinor.module.pay.platform.entry.ABTestEntry
import com.torvinor.module.pay.platform.impl.PayComboSupportApiImpl
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.support.utils.MD5Utils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.MHYCombo
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.common.ReportInterceptor
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.devicefingerprint.DeviceFPProxy
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.tracer.DeviceParams
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.sdk.payplatform.Lasion
import com.landaren.sdk.payplatform.caller.LasionEnv
import com.landaren.sdk.payplatform.h5log.H5LogTrack
import org.json.JSONObject

/**
 * 封装业务模块通用的 ABTest 流程
 */
abstract class AbstractABTestManager(private val payFromType: String, private val spSuffix: String) : IABTestManager {

    /**
     * Set from isDefaultSupportPlatform while loading the cache; chooses NATIVE over OLD when a
     * cached or returned entry has no cardType.
     */
    private var defaultUsePayPlatform: Boolean = false
    /**
     * Becomes true only after payPlatformConfigInit completes, so later calls skip the SDK setup.
     */
    private var payPlatformConfigInitFinished: Boolean = false
    /**
     * Any value other than OLD, including NATIVE or an unrecognised cardType, makes
     * didUsePayPlatform return true.
     */
    var abTestCashierType: String = ABTestCashierType.OLD.value
    var abTestCashierId: String = ""
    var abTestFoldOther = true
        private set
    var abTestDisableUserMarketing: Boolean = false
        private set
    var abTestEnablePreload: Boolean = false
        private set
    /**
     * Stays true until initPayPlatform runs; after that it is true only for NATIVE.
     */
    var blockH5Cashier = true
        private set
    /**
     * Stays 0 until initPayPlatform runs; after that it defaults to 3.
     */
    var limitInt = 0
        private set

    fun getABTestConfigJson(): JSONObject? {
        // When m__m is set and isRedirect is true for this method's index, the call goes to
        // invocationDispatch and the body below is skipped; each method below does the same with
        // its own index.
        m__m?.apply {
            if (this.isRedirect(9)) {
                return this.invocationDispatch(9, this@AbstractABTestManager, *ArrayHelper.EMPTY) as JSONObject?
            }
        }
        // Any failure, whether a missing asset or invalid JSON, is logged and yields null;
        // payPlatformConfigInit then uses an empty app id.
        return try {
            val configText = ComboApplication
                .getContext()
                .assets.open("pay_platform_config.json")
                .bufferedReader().use { it.readText() }
            JSONObject(configText)
        } catch (e: Exception) {
            ComboLog.w("onGameInit parse config exception", e)
            null
        }
    }

    override fun startABTestRequest() {
        m__m?.apply {
            if (this.isRedirect(11)) {
                this.invocationDispatch(11, this@AbstractABTestManager, *ArrayHelper.EMPTY)
                return
            }
        }
        ComboLog.d("startABTestRequest type: $payFromType")
        //initWithLocalCache
        initWithLocalCacheABTest()

        if (didUsePayPlatform()) {
            //如果本地缓存的实验结果需要走新收银台，则提前初始化新收银台
            initPayPlatform()
        }

        val abTestValue = getABTestValue()
        val abTestCashierTypeSceneId = getABTestSceneID()
        val appKey = abTestValue.appKey
        val appId = abTestValue.appId
        // Returns before any request is sent, but an initPayPlatform call made above from the
        // cache still stands.
        if (abTestCashierTypeSceneId.isEmpty()) {
            ComboLog.w("get abTestCashierTypeSceneId failed，use old pay type")
            abTestCashierType = ABTestCashierType.OLD.value
            return
        }
        // Order is fold, marketing, preload, cashier; with ids 101, 102, 103 and "104" this gives
        // "101,102,103,104".
        val sceneIds =
            "${abTestValue.foldSceneId},${abTestValue.userMarketingSceneId},${abTestValue.webCashierPreloadSceneId},$abTestCashierTypeSceneId"

        val uid = MHYCombo.accountModule()?.accountId ?: ""
        // MD5 over the scene list, uid and app key, with experiment_id left empty; a logged-out
        // user signs with an empty uid.
        val sign = MD5Utils.toMD5("experiment_id=&scene_id=${sceneIds}&uid=${uid}&key=$appKey")

        val paramList = arrayListOf<Map<String, Any?>>()
        paramList.add(mapOf("k" to "game_biz", "v" to SDKInfo.gameBiz()))

        val requestParams = hashMapOf(
            "app_id" to appId,
            "app_sign" to sign,
            "uid" to uid,
            "scene_id" to sceneIds,
            "params" to paramList,
        )
        ComboNetClient.default()
            .requestWithUrlId("abtestUrl")
            .withRequestConfig {
                it.post(requestParams)
            }
            .enqueue(object : ComboResponseCallback<List<ABTestEntry>>() {
                override fun onSuccess(response: List<ABTestEntry>?) {
                    ComboLog.d("startABTestRequest onSuccess $response")
                    // A configId that matches no branch is ignored, and a null response changes
                    // nothing; if two scene ids are equal, only the first matching branch runs.
                    response?.filterNotNull()?.forEach {
                        when (it.configId) {
                            // Missing configs fall back the same way as in
                            // initWithLocalCacheABTest, so a reply without cardType does not force
                            // OLD when the module supports the platform by default.
                            abTestCashierTypeSceneId -> {
                                //新收银台实验结果
                                abTestCashierType = it.configs?.cardType
                                    ?: if (defaultUsePayPlatform) ABTestCashierType.NATIVE.value else ABTestCashierType.OLD.value
                                abTestCashierId = it.configs?.cashierId ?: ""
                                // The whole entry is stored so initWithLocalCacheABTest can read
                                // it back with ABTestEntry on the next start.
                                saveABTestResponseToLocal(
                                    "mihoyo_pay_platform_ab_test_cache_", JSONHelper.toJSONString(it)
                                )
                            }
                            abTestValue.foldSceneId.toString() -> {
                                abTestFoldOther = it.configs?.foldOther ?: true
                                saveABTestResponseToLocal(
                                    "mihoyo_pay_platform_ab_test_fold_cache_", JSONHelper.toJSONString(it)
                                )
                            }
                            abTestValue.userMarketingSceneId.toString() -> {
                                abTestDisableUserMarketing = it.configs?.disableMarket ?: false
                                saveABTestResponseToLocal(
                                    "mihoyo_pay_platform_ab_test_user_marketing_cache_", JSONHelper.toJSONString(it)
                                )
                            }
                            abTestValue.webCashierPreloadSceneId.toString() -> {
                                abTestEnablePreload = it.configs?.cashierPreload ?: false
                               saveABTestResponseToLocal("mihoyo_pay_platform_ab_test_web_preload_cache_", JSONHelper.toJSONString(it))
                            }
                        }
                    }

                    //A/B实验返回后，如果需要使用新收银台，则触发初始化
                    if (didUsePayPlatform()) {
                        initPayPlatform()
                    }
                }

                override fun onFailure(errCode: Int, t: Throwable) {
                    // Only logs, so the values loaded from the cache stay in effect for this
                    // session.
                    ComboLog.w("startABTestRequest onFailure $errCode | ${t.message}")
                }

            })
    }

    override fun didUsePayPlatform(): Boolean {
        m__m?.apply {
            if (this.isRedirect(12)) {
                return this.invocationDispatch(12, this@AbstractABTestManager, *ArrayHelper.EMPTY) as Boolean
            }
        }
        // Compares against OLD rather than checking NATIVE, so any other value counts as the new
        // cashier.
        val result = ABTestCashierType.OLD.value != abTestCashierType
        ComboLog.d("didUsePayPlatform ->$result")
        return result
    }

    override fun refreshInitStatus() {
        m__m?.apply {
            if (this.isRedirect(10)) {
                // Without a redirect this method returns without any effect.
                this.invocationDispatch(10, this@AbstractABTestManager, *ArrayHelper.EMPTY)
                return
            }
        }
    }

    private fun initWithLocalCacheABTest() {
        m__m?.apply {
            if (this.isRedirect(13)) {
                this.invocationDispatch(13, this@AbstractABTestManager, *ArrayHelper.EMPTY)
                return
            }
        }
        //获取本地是否支持新收银台
        defaultUsePayPlatform = isDefaultSupportPlatform()

        //初始支付方式ABTest
        val abTestCashierTypeCacheString =
            getLocalABTestValue("mihoyo_pay_platform_ab_test_cache_")
        val abTestCashierTypeCache = JSONHelper.fromJSON(abTestCashierTypeCacheString, ABTestEntry::class.java)
        // An empty or unreadable cache is treated as a missing entry here, so the type comes from
        // defaultUsePayPlatform.
        abTestCashierType = abTestCashierTypeCache?.configs?.cardType
            ?: if (defaultUsePayPlatform) ABTestCashierType.NATIVE.value else ABTestCashierType.OLD.value
        abTestCashierId = abTestCashierTypeCache?.configs?.cashierId ?: ""

        //初始折叠AB
        val foldCacheString =
            getLocalABTestValue("mihoyo_pay_platform_ab_test_fold_cache_")
        val foldCache = JSONHelper.fromJSON(foldCacheString, ABTestEntry::class.java)
        // Folding defaults to true and the other two flags default to false when nothing is
        // cached.
        abTestFoldOther = foldCache?.configs?.foldOther ?: true

        //初始用户营销页AB, 默认展示用户营销页
        val marketingCacheString =
            getLocalABTestValue("mihoyo_pay_platform_ab_test_user_marketing_cache_")
        val marketingCache = JSONHelper.fromJSON(marketingCacheString, ABTestEntry::class.java)
        abTestDisableUserMarketing = marketingCache?.configs?.disableMarket ?: false

        //初始化收银台预加载AB
        val webPreloadString = getLocalABTestValue("mihoyo_pay_platform_ab_test_web_preload_cache_")
        val webPreloadAB = JSONHelper.fromJSON(webPreloadString, ABTestEntry::class.java)
        abTestEnablePreload = webPreloadAB?.configs?.cashierPreload ?: false
    }

    private fun getLocalABTestValue(spKey: String): String {
        m__m?.apply {
            if (this.isRedirect(14)) {
                return this.invocationDispatch(14, this@AbstractABTestManager, spKey) as String
            }
        }
        // The key is prefix + account id + spSuffix, so each account and each subclass has its own
        // cache; with no account, the id part is empty and logged-out users share one key.
        val uid = MHYCombo.accountModule()?.accountId ?: ""
        return  PreferenceTools.getString(
            ComboApplication.getContext(), "$spKey$uid$spSuffix"
        )
    }

    private fun saveABTestResponseToLocal(spKey: String, data: String) {
        m__m?.apply {
            if (this.isRedirect(15)) {
                this.invocationDispatch(15, this@AbstractABTestManager, spKey, data)
                return
            }
        }
        // Builds the key the same way getLocalABTestValue does; the two must stay in step or
        // cached results will not be found.
        PreferenceTools.saveString(
            ComboApplication.getContext(),  "$spKey${MHYCombo.accountModule()?.accountId ?: ""}$spSuffix", data
        )
    }

    fun initPayPlatform() {
        m__m?.apply {
            if (this.isRedirect(16)) {
                this.invocationDispatch(16, this@AbstractABTestManager, *ArrayHelper.EMPTY)
                return
            }
        }
        ComboLog.d("initPayPlatform")
        //初始化新收银台
        payPlatformConfigInit()
        //埋点
        MDKKibanaReport.payModuleKibanaReport(
            "pay_check_before_start", mapOf(
                "msg" to "init pay platoform",
                "ab_test_cashier_type" to abTestCashierType,
                "ab_test_cashier_id" to abTestCashierId,
                "ab_test_fold_other" to abTestFoldOther,
                "ab_test_disable_marketing" to abTestDisableUserMarketing,
                "ab_test_webview_preload_enable" to abTestEnablePreload,
                "pay_from_type" to payFromType
            ),
            isSuccess = true
        )
        // Only NATIVE blocks the H5 cashier; any other non-OLD type leaves it allowed.
        blockH5Cashier = ABTestCashierType.NATIVE.value == abTestCashierType

        //H5 加载次数上限，默认 3
        val limitConfig = ConfigCenter.prodConfig().config["pay_platform_h5_loading_limit"]?.toString()
        var limit = 3
        if (limitConfig != null) {
            try {
                // Parsing as a double accepts values such as "5.0", giving 5; text like "abc"
                // throws, is logged and leaves 3.
                limit = limitConfig.toDouble().toInt()
            } catch (e: NumberFormatException) {
                ComboLog.w("initPayPlatform exception", e)
            }
        }
        limitInt = limit
    }

    private fun payPlatformConfigInit() {
        m__m?.apply {
            if (this.isRedirect(17)) {
                this.invocationDispatch(17, this@AbstractABTestManager, *ArrayHelper.EMPTY)
                return
            }
        }
        // Guards against setting up the SDK twice when startABTestRequest calls initPayPlatform
        // both from the cache and after the reply.
        if (payPlatformConfigInitFinished) {
            return
        }
        ComboInternal.performanceModule()?.onActionStart("PAY_INIT", "LOCAL")

        val configJson = getABTestConfigJson()

        // optString gives an empty string for a missing key, and a null config also gives an empty
        // string.
        val wechatAppId = configJson?.optString("wechat_app_id") ?: ""

        val env: Int = SDKInfo.getEnvInfo().env
        // Maps each known environment to the SDK's matching one; any other value falls back to
        // PROD.
        val lasionEnv: LasionEnv = when (env) {
            ComboEnv.DEV.value -> {
                LasionEnv.DEV
            }
            ComboEnv.PRE.value -> {
                LasionEnv.PRE
            }
            ComboEnv.HOT_FIX.value -> {
                LasionEnv.HOT_FIX
            }
            ComboEnv.PROD.value -> {
                LasionEnv.PROD
            }
            ComboEnv.SANDBOX.value -> {
                LasionEnv.SANDBOX
            }
            ComboEnv.BETA.value -> {
                LasionEnv.BETA
            }
            ComboEnv.BETA_PRE.value -> {
                LasionEnv.BETA_PRE
            }
            ComboEnv.PRESS_TEST.value -> {
                LasionEnv.PRESS_TEST
            }
            else -> {
                LasionEnv.PROD
            }
        }
        H5LogTrack.setNetInterceptor(ReportInterceptor())
        // Must come before the setDeviceInfo and setGameInfo calls below, which set values on the
        // same SDK.
        Lasion.init(ComboApplication.getContext(), wechatAppId, SDKInfo.gameBiz(), lasionEnv, PayComboSupportApiImpl())

        Lasion.setDeviceInfo(
            SDKInfo.deviceId(),
            DeviceFPProxy.getInstance()?.obtain() ?: "",
            DeviceParams.deviceName
        )
        Lasion.setGameInfo(
            SDKInfo.channelId.toString() + "-" + SDKInfo.subChannelId(),
            "official",
            if (SDKInfo.subChannelId() == 1) "taptap" else "no_taptap",
            SDKInfo.getClientType(),
        )
        // Set only after every SDK call above returns, so an exception leaves it false and a later
        // call tries again.
        payPlatformConfigInitFinished = true
        ComboInternal.performanceModule()?.onActionEnd("PAY_INIT", "DEFAULT")
    }

    /**
     * Used as the fallback when no cached or returned cardType exists: true selects NATIVE, false
     * selects OLD.
     */
    abstract fun isDefaultSupportPlatform(): Boolean

    /**
     * Provides the app id, app key and the fold, marketing and preload scene ids used in the
     * request and in matching replies.
     */
    abstract fun getABTestValue(): ABTestValue

    /**
     * An empty result skips the network request and forces OLD.
     */
    abstract fun getABTestSceneID(): String

    companion object {
        // 热修复分发入口
        @JvmField
        var m__m: RuntimeDirector? = null
    }

}
