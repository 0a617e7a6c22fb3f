/*
 * Gives account requests the shared headers of ComboNetClient, unchanged.
 */
package com.landaren.platform.account.sdk.network

import com.landaren.combo.common.ComboNetClient

object RequestUtils {
    /** The headers the account requests carry: the SDK's common request headers. */
    fun getHeader(): Map<String, String> = ComboNetClient.getHttpHeader()
}
