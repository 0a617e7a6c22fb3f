/*
 * Forwards IPayProcessor calls to two collaborators supplied by subclasses. Payment calls and
 * cloud sub-channel order calls go to an IPayExecutor, while AB-test calls go to an
 * IABTestManager. Both objects are built lazily on first use, so the subclass factory methods run
 * after construction and are never invoked if that collaborator is not needed. The AB-test result
 * getters require the manager to be an AbstractABTestManager and read its current values on every
 * call.
 */
package com.torvinor.module.pay.platform.impl.processor

import android.app.Application
import com.torvinor.module.pay.platform.api.IABTestManager
import com.torvinor.module.pay.platform.api.IPayExecutor
import com.torvinor.module.pay.platform.api.IPayProcessor
import com.torvinor.module.pay.platform.api.PayBean
import com.torvinor.module.pay.platform.entry.CreateOrderV2Entity
import com.torvinor.module.pay.platform.impl.abtest.AbstractABTestManager
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaren.combo.base.IInvokeCallback

/**
 * 支付相关操作的转发抽象类
 */
abstract class AbstractPayPlatProcessor : IPayProcessor {
    /**
     * Kotlin's default lazy is synchronized, so gatherPayExecutor runs at most once even with
     * concurrent first calls; if it throws, the next access tries again.
     */
    private val payExecutorDelegate = lazy { gatherPayExecutor() }
    /**
     * Same one-time, on-demand creation as the executor, through gatherABTestManager.
     */
    private val abtestManagerDelegate = lazy { gatherABTestManager() }

    /**
     * Adds nothing beyond the interface's default behaviour.
     */
    override fun init(context: Application) {
        super.init(context)
    }

    override fun onGameInit() {
        super.onGameInit()
    }

    /** 支付接口，转交给支付执行器处理 */
    override fun startPay(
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
        // Named arguments keep each value in its slot even though many parameters share the
        // String? type.
        getPayExecutor().startPay(
            amount = amount,
            gameProductId = gameProductId,
            currency = currency,
            productName = productName,
            productDesc = productDesc,
            expend = expend,
            notifyUrl = notifyUrl,
            priceTier = priceTier,
            goodsPlat = goodsPlat,
            bizMeta = bizMeta,
            callback = callback,
        )
    }

    /** 支付接口，转交给支付执行器处理 */
    override fun startPay(data: PayBean, callback: IInvokeCallback) {
        getPayExecutor().startPay(data, callback)
    }

    /**
     * All three result lambdas and the callback pass through unchanged; the executor decides which
     * of them is invoked.
     */
    override fun cloudSubChannelCreateOrder(
        subChannelType: String,
        mihoyoOpenId: String,
        specialInfo: String,
        payBean: PayBean,
        callback: IInvokeCallback,
        createOrderSuccess: (CreateOrderV2Entity?) -> Unit,
        createOrderFailed: (code: Int?, message: String?) -> Unit,
        createOrderCancel: (subChannelType: String?) -> Unit
    ) {
        getPayExecutor().cloudSubChannelCreateOrder(
            subChannelType = subChannelType,
            mihoyoOpenId = mihoyoOpenId,
            specialInfo = specialInfo,
            payBean = payBean,
            callback = callback,
            createOrderSuccess = createOrderSuccess,
            createOrderFailed = createOrderFailed,
            createOrderCancel = createOrderCancel,
        )
    }

    override fun cloudSubChannelCheckOrder(
        orderId: String,
        checkOrderSuccess: (PayCheckOrderEntity?) -> Unit,
        checkOrderFailed: (code: Int?, message: String?) -> Unit
    ) {
        // A thin pass-through; the executor alone decides which callback runs for the given
        // orderId.
        getPayExecutor().cloudSubChannelCheckOrder(orderId, checkOrderSuccess, checkOrderFailed)
    }

    /** 开始ABTest请求 */
    override fun startABTestRequest() {
        getAbtestManager().startABTestRequest()
    }

    /**
     * The answer comes entirely from the AB-test manager; this class keeps no flag of its own.
     */
    override fun didUsePayPlatform(): Boolean {
        return getAbtestManager().didUsePayPlatform()
    }

    override fun refreshInitStatus() {
        getAbtestManager().refreshInitStatus()
    }

    /**
     * The cast throws ClassCastException when a subclass returns an IABTestManager that does not
     * extend AbstractABTestManager, so every getter below depends on that subclass choice.
     */
    private fun getAbstractABTestManager(): AbstractABTestManager {
        // 保持getAbtestManager()强转AbstractABTestManager
        return getAbtestManager() as AbstractABTestManager
    }

    /** 获取ABtest结果-收银台类型 */
    fun abTestCashierType(): String {
        // Nothing is cached here, so a value that changes inside the manager shows up on the next
        // call.
        return this.getAbstractABTestManager().abTestCashierType
    }

    /** 获取ABtest结果-收银台ID */
    fun abTestCashierId(): String {
        return this.getAbstractABTestManager().abTestCashierId
    }

    /** 获取ABtest结果-是否屏蔽H5收银台 */
    fun blockH5Cashier(): Boolean {
        return this.getAbstractABTestManager().blockH5Cashier
    }

    /** 获取ABtest结果-limitInt */
    fun limitInt(): Int {
        // Returns the manager's limitInt unchanged; no range or default is applied here.
        return this.getAbstractABTestManager().limitInt
    }

    /** 获取ABtest结果-是否折叠其他 */
    fun abTestFoldOther(): Boolean {
        return this.getAbstractABTestManager().abTestFoldOther
    }

    /** 获取ABtest结果-是否禁用用户营销 */
    fun abTestDisableUserMarketing(): Boolean {
        return this.getAbstractABTestManager().abTestDisableUserMarketing
    }

    /** 获取ABtest结果-是否开启预加载 */
    fun abTestEnablePreload(): Boolean {
        // Like the other result getters, this calling it also triggers manager creation if nothing
        // has touched the manager yet.
        return this.getAbstractABTestManager().abTestEnablePreload
    }

    /**
     * The first call through this accessor is what creates the manager instance.
     */
    private fun getAbtestManager(): IABTestManager = abtestManagerDelegate.value
    /**
     * 由子类提供ABTest管理器
     */
    abstract fun gatherABTestManager(): IABTestManager
    /**
     * Every executor-bound method above goes through this accessor, so all of them share one
     * executor instance.
     */
    private fun getPayExecutor(): IPayExecutor = payExecutorDelegate.value
    /**
     * 由子类提供支付执行器
     */
    abstract fun gatherPayExecutor(): IPayExecutor
}
