/*
 * Handles the account refresh that runs before payment. If the returned account is already
 * real-name verified, the supplied action runs at once. Otherwise the real-name dialog opens, and
 * the action runs only after verification succeeds. A null entity or a request error stops the
 * payment: the user sees a toast, or a token-invalid prompt for code -210. After a request error
 * the optional callback also gets -108, and the executor's preloaded web content is cleared. Each
 * override first checks m__m, and the anonymous RealNameCallback checks realNameCallbackDirector;
 * when one reports a redirect for the method's index, the call goes to it and the local body is
 * skipped.
 */
package com.torvinor.module.pay.platform.impl.pay

import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.SimpleSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.kibana.MDKKibanaReport
import com.landaRen.sdk.platform.module.passport.MDKAccountManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.http.APIException
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class CheckRealNameSubscriber(
    private val executor: AbstractPayExecutor,
    private val action: () -> Unit,
    private val callback: IInvokeCallback?
) : SimpleSubscriber<PhoneLoginEntity>() {
    /**
     * m__m covers call (index 0), onError (1) and showToast (2). realNameCallbackDirector covers
     * the dialog callback's onFailed (0) and onSuccess (1). Both live in the companion, so they
     * are shared by every instance.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
        
        @JvmStatic
        var realNameCallbackDirector: RuntimeDirector? = null
    }

    override fun call(entity: PhoneLoginEntity?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, entity)
            return
        }
        entity?.let {
            // A verified account goes straight to the action, with no report and no dialog.
            if (it.account.isRealName) {
                action()
            } else {
                MDKKibanaReport.payModuleKibanaReport(
                    "pay_check_before_start",
                    mapOf("msg" to "pay check need real name verify"),
                    needCache = true
                )
                // Payment resumes only from onSuccess below; the notice and cancel texts come from
                // string resources.
                RealNameManager.getInstance().open(
                    false,
                    MDKTools.getString("realname_pay_close_notice"),
                    MDKTools.getString("cancel"),
                    object : RealNameCallback {
                        override fun onFailed() {
                            val callbackDirector = realNameCallbackDirector
                            if (callbackDirector != null && callbackDirector.isRedirect(0)) {
                                callbackDirector.invocationDispatch(0, this, ArrayHelper.EMPTY)
                                return
                            }
                            // A cancelled verification gets the same -108 code as a failed refresh
                            // request in onError, so callers can only tell the two apart by the
                            // message.
                            callback?.callback(-108, "mdk pay cancel: 用户取消实名认证.")
                            executor.clearPreloadWeb()
                        }

                        override fun onSuccess() {
                            val callbackDirector = realNameCallbackDirector
                            if (callbackDirector != null && callbackDirector.isRedirect(1)) {
                                callbackDirector.invocationDispatch(1, this, ArrayHelper.EMPTY)
                                return
                            }
                            // InitManager is told of the verification before payment resumes; the
                            // uid is null when there is no current account.
                            InitManager.callRealNameCallback(MDKAccountManager.getCurrentAccount()?.uid)
                            action()
                        }
                    },
                    4
                )
            }
        } ?: run {
            // A null entity is treated as a timeout: the user sees a toast and the web content is
            // cleared, but the callback is not invoked on this path.
            ToastUtils.show(MDKTools.getString("network_time_out"))
            executor.clearPreloadWeb()
        }
    }

    override fun onError(e: Throwable?) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, e)
            return
        }
        // Only APIException carries a code and describe; these are reported together with the
        // executor's payFromType before the user is told.
        if (e is APIException) {
            MDKKibanaReport.payModuleKibanaReport(
                "pay_check_before_start",
                mapOf(
                    "msg" to "pay check refresh account error",
                    "error_code" to e.code,
                    "error_msg" to e.message,
                    "pay_from_type" to executor.payFromType
                ),
                needCache = true
            )
            // -210 shows the describe message through TokenInvalidAction with no toast; when
            // describe is null, nothing is shown.
            if (e.code == -210) {
                e.describe?.let { message ->
                    TokenInvalidAction.invoke(MDKConfig.getInstance().activity, message, null)
                }
            } else {
                ToastUtils.show(MDKTools.getString("network_time_out"))
            }
        } else {
            // Other errors are only printed, and no toast is shown for them.
            e?.printStackTrace()
        }
        // Every error that is not redirected, of any type, ends with -108 and the preloaded web
        // content cleared.
        callback?.callback(-108, "mdk pay cancel:check verify request error")
        executor.clearPreloadWeb()
    }

    /**
     * Toasts requested through the subscriber base go straight to ToastUtils unless redirected at
     * index 2.
     */
    override fun showToast(msg: String?) {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, msg)
            return
        }
        ToastUtils.show(msg)
    }
}
