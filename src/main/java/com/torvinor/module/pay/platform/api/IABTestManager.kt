/*
 * The pay A/B test contract: a start call, a boolean query and a refresh.
 */
package com.torvinor.module.pay.platform.api

interface IABTestManager {
    fun startABTestRequest()
    fun didUsePayPlatform(): Boolean
    fun refreshInitStatus()
}
