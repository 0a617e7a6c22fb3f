/*
 * Holds the cashier's current pay type and platform, and records when the error tip shows and when
 * it is acknowledged, each as one H5LogTrack record with the error code.
 */
package com.landaren.sdk.payplatform.report

import com.landaren.sdk.payplatform.h5log.H5LogTrack
import com.landaren.sdk.payplatform.kibana.KibanaStageConst

/**
 * The cashier's current choice (added to every pay-flow record) and the error tip's records.
 */
object EventTrack {
    var currentSelectPayType: String = ""
    var currentSelectPayPlat: String = ""

    fun reportErrorTipShow(errorCode: String) {
        H5LogTrack.reportH5Log(
            mapOf(
                KibanaStageConst.KIBANA_STAGE_NAME to "error_tip_show",
                KibanaStageConst.STAGE_PARAM to errorCode
            )
        )
    }

    /**
     * Same record shape as reportErrorTipShow; only the stage name differs.
     */
    fun reportErrorKnow(errorCode: String) {
        H5LogTrack.reportH5Log(
            mapOf(
                KibanaStageConst.KIBANA_STAGE_NAME to "error_tip_know",
                KibanaStageConst.STAGE_PARAM to errorCode
            )
        )
    }
}
