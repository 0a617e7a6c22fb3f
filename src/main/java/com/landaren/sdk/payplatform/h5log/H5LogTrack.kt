/*
 * A thin front of KibanaTrack for the cashier: it sets up the network interceptor and sends map
 * records.
 */
package com.landaren.sdk.payplatform.h5log

import com.landaren.sdk.payplatform.kibana.KibanaTrack
import com.landaren.sdk.payplatform.utils.LasionLog
import okhttp3.Interceptor

/**
 * Pay-flow records of the cashier pages; hands on to [KibanaTrack].
 */
object H5LogTrack {
    fun setNetInterceptor(interceptor: Interceptor) {
        KibanaTrack.setNetInterceptor(interceptor)
    }

    fun reportH5Log(data: Map<String, Any?>) {
        val record = HashMap<String, Any>()
        // Null values are dropped because the record holds only non-null values; e.g. {stage=x,
        // param=null} becomes {stage=x}.
        data.forEach { (key, value) -> if (value != null) record[key] = value }
        KibanaTrack.kibanaRecord(record)
    }

    /** Like [reportH5Log], but a failing record is only logged. */
    fun reportH5LogSafely(data: Map<String, Any?>) {
        // Only Exception is caught, so Errors still propagate.
        try {
            reportH5Log(data)
        } catch (e: Exception) {
            LasionLog.w("reportH5LogSafely failed: ${e.message}")
        }
    }
}
