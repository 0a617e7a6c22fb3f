package com.landaren.sdk.payplatform.caller

/**
 * What the caller supplies to the pay platform.
 */
interface ILasionSupportApi {
    /**
     * Sends one pay-flow record (already merged with the platform's own fields).
     */
    fun comboKibanaRecord(param: Map<String, Any>)
}
