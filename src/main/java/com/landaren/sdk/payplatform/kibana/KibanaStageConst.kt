/*
 * Defines string constants for tagging the steps of a payment flow. KIBANA_STAGE_NAME is the field
 * name, and the remaining constants are stage values. They cover receiving a pay request, showing
 * the native or H5 cashier, creating orders, fetching the pay list, launching WeChat or other
 * third-party payment, and the pay results. The object only holds literal values and has no
 * behaviour or state.
 */
package com.landaren.sdk.payplatform.kibana

/**
 * 支付流程打点阶段常量
 */
object KibanaStageConst {
    /**
     * 打点阶段字段名
     */
    const val KIBANA_STAGE_NAME = "pay_platform_stage"

    /**
     * 接收支付请求
     */
    const val STAGE_RECEIVE_PAY = "receive_pay"

    /**
     * 使用SDK原生收银台
     */
    const val STAGE_SHOW_NATIVE = "show_native_cashier"

    /**
     * 原生收银台显示成功
     */
    const val STAGE_SHOW_NATIVE_SUCCESS = "show_native_cashier_success"
    /**
     * These are the H5 cashier counterparts of the native-cashier stages: entry, show success,
     * show failure and WeChat not installed.
     */
    const val STAGE_SHOW_H5 = "show_h5_cashier"
    const val STAGE_H5_CASHIER_SHOW_SUCCESS = "show_h5_cashier_success"
    const val STAGE_H5_CASHIER_SHOW_FAILED = "show_h5_cashier_failed"
    const val STAGE_H5_CASHIER_CALL_WECHAT_NOT_INSTALL = "h5_cashier_call_wechat_not_install"

    /**
     * 点击开始支付
     */
    const val STAGE_START_PAY = "start_pay_click"

    /**
     * 原生收银台切换选中的支付方式
     */
    const val STAGE_NATIVE_CASHIER_CHANGE_SELECT = "native_cashier_change_select"

    /**
     * 原生收银台调起微信时微信未安装
     */
    const val STAGE_NATIVE_CASHIER_CALL_WECHAT_NOT_INSTALL = "native_cashier_call_wechat_not_install"

    /**
     * H5 收银台调起支付
     */
    const val STAGE_H5_CASHIER_CALL_PAY = "h5_cashier_call_pay"


    const val STAGE_PARAM = "stage_param"

    /**
     * The create-order values carry a "native_" prefix that their constant names lack. Search by
     * value when matching recorded data.
     */
    const val STAGE_CREATE_ORDER_FAILED = "native_create_order_failed"
    const val STAGE_CREATE_ORDER_SUCCESS = "native_create_order_success"
    const val STAGE_NATIVE_REQUEST_PAY_LIST_FAILED = "native_request_pay_list_failed"
    const val STAGE_NATIVE_REQUEST_PAY_LIST_SUCCESS = "native_request_pay_list_success"
    /**
     * The value is shorter than the constant name and drops "pay_wechat".
     */
    const val STAGE_CASHIER_CALL_WECHAT_PAY_WECHAT_INSTALL_STATE = "cashier_call_wechat_install_state"



    const val STAGE_START_WECHAT_PAY_FAILED = "start_wechat_pay_failed"
    const val STAGE_START_THIRD_PAY = "start_third_pay"
    const val STAGE_START_THIRD_PAY_H5_WECHAT = "start_third_pay_h5_wechat"
    /**
     * The intent-error and load-error stages separate two distinct failure points in the H5 WeChat
     * launch.
     */
    const val STAGE_START_THIRD_PAY_H5_WECHAT_INTENT_ERROR =
        "start_third_pay_h5_wechat_intent_error"
    const val STAGE_START_THIRD_PAY_H5_WECHAT_LOAD_ERROR = "start_third_pay_h5_wechat_load_error"


    /**
     * The third-party result and the final result are separate stages, so a flow can record both.
     */
    const val STAGE_THIRD_PAY_RESULT = "third_pay_result"
    const val STAGE_WECHAT_APP_PAY_WECHAT_ACTIVITY_ON_NEW_INTENT = "wechat_app_pay_wechat_activity_on_new_intent"
    const val STAGE_WECHAT_APP_PAY_WECHAT_ACTIVITY_ON_CREATE = "wechat_app_pay_wechat_activity_on_create"
    const val STAGE_FINAL_PAY_RESULT = "final_pay_result"
}
