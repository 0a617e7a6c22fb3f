/*
 * Contract a cloud host implements so the SDK can drive it. Init answers through
 * ICloudInitCallback, sign-in through LoginCallback and payment through IInvokeCallback, while
 * isRunningCloud is a plain yes-or-no check.
 */
package com.landaren.combo.account.subchannel;

import android.app.Application;

import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaren.combo.base.IInvokeCallback;

/** A host that runs the game in the cloud: its init, sign-in, payment and exit. */
public interface ICloudSubChannelModule {

    void onApplicationCreate(Application context);

    void cloudInit(ICloudInitCallback callback);

    boolean isRunningCloud();

    void cloudLogin(LoginCallback callback);

    /**
     * amount is a boxed Integer, so a Java caller can pass null. The other order fields are passed
     * as strings.
     */
    void cloudPay(Integer amount, String gameProductId, String currency, String productName,
                  String productDesc, String expend, String notifyUrl, String priceTier,
                  String goodsPlat, String bizMeta, IInvokeCallback callback);

    void exitCloud();

    interface ICloudInitCallback {
        void onSuccess();

        void onFailed(int code, String msg);
    }

    enum CloudSubChannelType {
        DOUYIN("douyin");

        /** Sent as the pay platform of the sub-channel's orders. */
        public final String type;

        CloudSubChannelType(String type) {
            this.type = type;
        }
    }
}
