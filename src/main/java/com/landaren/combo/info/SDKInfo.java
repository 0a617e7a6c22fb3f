/*
 * Gathers the identity values the SDK sends with requests. Client type and channel id are read
 * from ConfigCenter once, when the class loads. Sub-channel id, game biz and env are read again on
 * every call.
 */
package com.landaren.combo.info;

import android.provider.Settings;
import android.text.TextUtils;

import com.landaren.combo.config.ConfigCenter;
import com.torvinor.openapi.ComboApplication;

/** The SDK's settings (from ConfigCenter) and the device id. */
public class SDKInfo {
    /**
     * Public and mutable, so a write here changes what later request headers send. The value is 0
     * when the key is absent.
     */
    public static int clientType = ConfigCenter.prodConfig().intValue("client_type");
    public static int channelId = ConfigCenter.prodConfig().intValue("channel_id");

    /**
     * Null until initCloudGameDeviceInfo runs. Setting it back to null later returns deviceId to
     * the local ANDROID_ID.
     */
    private static ThirdPartyCloudGameDeviceInfo cloudGameDeviceInfo;

    public static int getClientType() {
        return clientType;
    }

    public static String gameBiz() {
        Object biz = ConfigCenter.prodConfig().getConfig().get("game_biz");
        // A missing key gives "". A numeric JSON value arrives as Gson's Double text, so 2 reads
        // as "2.0".
        return biz == null ? "" : biz.toString();
    }

    public static int subChannelId() {
        return ConfigCenter.prodConfig().intValue("sub_channel_id");
    }

    public static EnvInfo getEnvInfo() {
        // Makes a new EnvInfo on each call, holding 0 when env is missing.
        return new EnvInfo(ConfigCenter.prodConfig().intValue("env"));
    }

    /** The cloud device's android id once one was given, else this device's ANDROID_ID. */
    public static String deviceId() {
        ThirdPartyCloudGameDeviceInfo cloud = cloudGameDeviceInfo;
        // A null or empty cloud android id falls through to the local one, so partial cloud info
        // still yields the device's own id.
        if (cloud != null && !TextUtils.isEmpty(cloud.getAndroidId())) {
            return cloud.getAndroidId();
        }
        String id = Settings.Secure.getString(
                ComboApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void initCloudGameDeviceInfo(ThirdPartyCloudGameDeviceInfo info) {
        cloudGameDeviceInfo = info;
    }

    public static ThirdPartyCloudGameDeviceInfo getCloudGameDeviceInfo() {
        return cloudGameDeviceInfo;
    }

    public static class EnvInfo {
        public final int env;

        public EnvInfo(int env) {
            this.env = env;
        }
    }
}
