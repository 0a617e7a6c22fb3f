/*
 * Adapts the cloud sub-channel interface onto a cloud manager object and tracks whether cloud init
 * has finished in the shared initSuccess flag. Each public method, and each nested callback class,
 * first asks its own RuntimeDirector whether its numbered slot is redirected. If it is, the call
 * is handed over and the method's own body is skipped. Init runs the manager's cloudInit, then
 * CloudInitCallback, and inside the cloud also InitDeviceInfoAction before the caller hears
 * success. Payment waits on a login check that picks CloudPayAction or CloudPayFallback, while
 * application creation registers an observer for activity events.
 */
package com.landaren.combo.account.subchannel

import android.app.Application
import com.torvinor.framework.base.SDKConfig
import com.landaRen.sdk.platform.callback.LoginCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.trace.H5LogProxy
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.Observable
import java.util.Observer

object DouYinCloudSubChannel : ICloudSubChannelModule {

    // Patch dispatcher installed by the hotfix runtime
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Set true only by CloudInitCallback outside the cloud or by InitDeviceInfoAction inside it,
     * and reset by a failed init. cloudInit reads it to skip repeat work, and isRunningCloud reads
     * it to gate the manager query.
     */
    private var initSuccess: Boolean = false

    override fun onApplicationCreate(context: Application) {
        val director = m__m
        // Slot 0 belongs to this method, and the later overrides use 1 to 5 in order. An index
        // must stay tied to its method so the dispatcher routes each call correctly.
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, context)
            return
        }
        DouYinCloudManager.applicationOnCreate(context)
        // The observer is registered only after the manager has been given the Application, so
        // forwarded activity events find it already set up.
        LifecycleManager.registerActivityObserver(ApplicationCreateObserver)
    }

    override fun cloudInit(callback: ICloudSubChannelModule.ICloudInitCallback) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, callback)
            return
        }
        // A call after a finished init reports success at once without touching the manager.
        // Otherwise the start is logged, and the caller's callback is wrapped so the outcome
        // updates initSuccess.
        if (initSuccess) {
            callback.onSuccess()
        } else {
            H5LogProxy.recordEvent(
                mapOf(
                    "module" to "douyin",
                    "function" to "cloudInit",
                    "msg" to "start"
                )
            )

            DouYinCloudManager.cloudInit(
                SDKConfig.getInstance().activity,
                CloudInitCallback(callback)
            )
        }
    }

    override fun isRunningCloud(): Boolean {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
        }
        // Until init completes this returns false without asking the manager, so the wait for
        // device info also reads as not running.
        return if (initSuccess) {
            DouYinCloudManager.isRunningCloud()
        } else {
            false
        }
    }

    override fun cloudLogin(callback: LoginCallback) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, callback)
            return
        }
        // Login goes straight to the manager with no initSuccess check.
        DouYinCloudManager.loginFlow(callback)
    }

    override fun cloudPay(
        amount: Int?,
        gameProductId: String?,
        currency: String?,
        productName: String?,
        productDesc: String?,
        expend: String?,
        notifyUrl: String?,
        priceTier: String?,
        goodsPlat: String?,
        bizMeta: String?,
        callback: IInvokeCallback
    ) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(
                4,
                this,
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            )
            return
        }
        // The first action captures every pay argument for the real pay flow, and the second keeps
        // only the callback to report failure. Which of them runs is left to the manager's login
        // check.
        DouYinCloudManager.checkDouYinLoginResult(
            CloudPayAction(
                amount,
                gameProductId,
                currency,
                productName,
                productDesc,
                expend,
                notifyUrl,
                priceTier,
                goodsPlat,
                bizMeta,
                callback
            ),
            CloudPayFallback(callback)
        )
    }

    override fun exitCloud() {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            director.invocationDispatch(5, this, *ArrayHelper.EMPTY)
            return
        }
        DouYinCloudManager.exitCloud()
    }

    private class CloudInitCallback(private val callback: ICloudSubChannelModule.ICloudInitCallback) :
        ICloudSubChannelModule.ICloudInitCallback {

        /**
         * Each nested class has its own static director, so slot numbers restart at 0 inside every
         * class.
         */
        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun onSuccess() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
            // Once init has succeeded, a further success skips the logging and the device-info
            // step and just notifies the caller.
            if (!initSuccess) {
                H5LogProxy.recordEvent(
                    mapOf(
                        "module" to "douyin",
                        "function" to "cloudInit",
                        "msg" to "init success"
                    )
                )
                // Inside the cloud, success is held back until device info is ready, so
                // initSuccess stays false until InitDeviceInfoAction runs. Outside the cloud, the
                // flag is set and the caller is told at once.
                if (DouYinCloudManager.isRunningCloud()) {
                    H5LogProxy.recordEvent(
                        mapOf(
                            "module" to "douyin",
                            "function" to "isRunningCloud",
                            "msg" to "true"
                        )
                    )
                    DouYinCloudManager.initDeviceInfo(InitDeviceInfoAction(callback))
                } else {
                    initSuccess = true
                    callback.onSuccess()
                    H5LogProxy.recordEvent(
                        mapOf(
                            "module" to "douyin",
                            "function" to "isRunningCloud",
                            "msg" to "false"
                        )
                    )
                }
            } else {
                callback.onSuccess()
            }
        }

        override fun onFailed(code: Int, msg: String) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, code, msg)
                return
            }
            // Clearing the flag lets the next cloudInit start over instead of short-circuiting.
            // The caller is told before the failure event, with its code and message, is logged.
            initSuccess = false
            callback.onFailed(code, msg)
            H5LogProxy.recordEvent(
                mapOf(
                    "module" to "douyin",
                    "function" to "cloudInit",
                    "code" to code,
                    "msg" to msg
                )
            )
        }
    }

    // Marks init as done once the cloud device info is ready
    private class InitDeviceInfoAction(private val callback: ICloudSubChannelModule.ICloudInitCallback) :
        () -> Unit {

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
            // The flag is set before the caller is notified, so a callback that queries
            // isRunningCloud already gets the manager's answer rather than false.
            initSuccess = true
            callback.onSuccess()
        }
    }

    // Pays once the DouYin login is confirmed
    private class CloudPayAction(
        private val amount: Int?,
        private val gameProductId: String?,
        private val currency: String?,
        private val productName: String?,
        private val productDesc: String?,
        private val expend: String?,
        private val notifyUrl: String?,
        private val priceTier: String?,
        private val goodsPlat: String?,
        private val bizMeta: String?,
        private val callback: IInvokeCallback
    ) : () -> Unit {

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
            // Passes the ten captured pay values to the pay flow in the same order cloudPay
            // received them, together with the original callback.
            DouYinCloudManager.payFlow(
                amount, gameProductId, currency, productName, productDesc,
                expend, notifyUrl, priceTier, goodsPlat, bizMeta, callback
            )
        }
    }

    // Fails the payment when the DouYin login could not be confirmed
    private class CloudPayFallback(private val callback: IInvokeCallback) : () -> Unit {

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

        override fun invoke() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
                return
            }
            // Reports code -107 with a fixed English reason plus a localized message looked up by
            // key through MDKTools.
            callback.callback(
                -107,
                "douyin login failed",
                MDKTools.getString("pay_failed_invalid_account")
            )
        }
    }

    /**
     * As a singleton object, one instance receives every activity status that LifecycleManager
     * pushes after registration.
     */
    private object ApplicationCreateObserver : Observer {

        @JvmField
        var m__m: RuntimeDirector? = null

        override fun update(observable: Observable?, arg: Any?) {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, observable, arg)
                return
            }
            // Only create and destroy statuses are acted on; any other value, including null,
            // falls through and nothing happens. The create branch reads the activity from
            // SDKConfig when the event arrives, not when the observer was registered.
            when (arg) {
                ActivityStatus.ON_CREATE -> {
                    DouYinCloudManager.gameActivityOnCreate(SDKConfig.getInstance().activity)
                }
                ActivityStatus.ON_DESTROY -> {
                    DouYinCloudManager.gameActivityOnDestroy()
                }
            }
        }
    }
}
