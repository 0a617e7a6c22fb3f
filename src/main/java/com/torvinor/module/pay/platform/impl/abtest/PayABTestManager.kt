/*
 * Reads one pay-from type's A/B settings from the config JSON supplied by the base class. These
 * are a default-support flag and, under ab_test, the app keys and scene ids.
 */
package com.torvinor.module.pay.platform.impl.abtest

import com.torvinor.module.pay.platform.ABTestValue
import org.json.JSONObject

/** The A/B manager of one pay-from type; its values come from pay_platform_config.json. */
class PayABTestManager(payFromType: String) : AbstractABTestManager(payFromType, "_$payFromType") {
    /**
     * A missing config or a missing ab_test object yields an empty object, so every opt call below
     * falls back to an empty string, 0 or false.
     */
    private fun abTest(): JSONObject = getABTestConfigJson()?.optJSONObject("ab_test") ?: JSONObject()

    override fun isDefaultSupportPlatform(): Boolean =
        getABTestConfigJson()?.optBoolean("default_support_platform") ?: false

    override fun getABTestValue(): ABTestValue = abTest().let {
        ABTestValue(
            it.optString("app_key"),
            it.optString("app_id"),
            it.optInt("fold_scene_id"),
            it.optInt("user_marketing_scene_id"),
            it.optInt("web_cashier_preload_scene_id")
        )
    }

    override fun getABTestSceneID(): String = abTest().optString("cashier_type_scene_id")
}
