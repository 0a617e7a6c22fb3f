/*
 * value is the int passed as the type argument of IThirdPayCallBack.onFailed.
 */
package com.landaren.sdk.payplatform.report

/**
 * Who defined a failure code: the pay platform itself, or the third-party pay SDK.
 */
enum class FailType(val value: Int) {
    CUSTOM_DEFINED_TYPE(1),
    THIRD_DEFINED_TYPE(2)
}
