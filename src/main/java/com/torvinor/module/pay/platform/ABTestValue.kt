package com.torvinor.module.pay.platform

/** The A/B server's app key and id and the scene ids, read from pay_platform_config.json. */
data class ABTestValue(
    val appKey: String,
    val appId: String,
    val foldSceneId: Int,
    val userMarketingSceneId: Int,
    val webCashierPreloadSceneId: Int
)
