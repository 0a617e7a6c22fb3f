/*
 * Forwards showing and hiding the pre-login loading to PayPlatformHandler, so the two calls must
 * be paired for the dialog to close.
 */
package com.landaRen.sdk.platform.module

import com.torvinor.module.pay.platform.PayPlatformHandler

/** The loading shown while a cloud host's pre-login runs: the SDK's one loading dialog. */
object UIManager {
    fun showPreLoading() = PayPlatformHandler.showLoading()

    fun hidePreLoading() = PayPlatformHandler.closeLoading()
}
