/*
 * Mutable holder for the four ids the DouYin host supplies. It is filled in place, then copied
 * into the SDK's immutable device-info type.
 */
package com.landaren.combo.account.subchannel

import com.landaren.combo.info.ThirdPartyCloudGameDeviceInfo

/** The cloud device's ids as the DouYin host hands them over (encrypted until DouYinCloudManager.decrypt). */
class DouYinCloudDeviceInfo(
    var oaid: String? = null,
    var idfa: String? = null,
    var androidId: String? = null,
    var caid: String? = null
) {
    /**
     * Copies by position, so the argument order must match ThirdPartyCloudGameDeviceInfo's
     * constructor. The androidId becomes SDKInfo's device id if the copy is passed to
     * initCloudGameDeviceInfo.
     */
    fun toThirdPartyCloudGameDeviceInfo() = ThirdPartyCloudGameDeviceInfo(oaid, idfa, androidId, caid)
}
