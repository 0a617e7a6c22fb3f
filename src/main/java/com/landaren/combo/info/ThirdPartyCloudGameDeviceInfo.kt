package com.landaren.combo.info

/** Device ids of the cloud machine the game runs on. */
data class ThirdPartyCloudGameDeviceInfo(
    val oaid: String?,
    val idfa: String?,
    val androidId: String?,
    val caid: String?
)
