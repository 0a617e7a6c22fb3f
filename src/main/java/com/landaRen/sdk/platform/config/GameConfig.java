/*
 * Plain holder for the game's keys, region and role id. Every field starts as "", so a getter
 * returns null only after a setter was given null.
 */
package com.landaRen.sdk.platform.config;

import com.landaren.combo.info.SDKInfo;

/** What the game sets about itself and the signed-in role. */
public class GameConfig {
    private String gameKey = "";
    private String appKey = "";
    private String region = "";
    private String roleId = "";

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /** The one device id of the SDK. */
    public String getDeviceId() {
        // Not stored here but read on each call, so once SDKInfo.initCloudGameDeviceInfo is given
        // a non-empty android id, this returns that id instead of the local one.
        return SDKInfo.deviceId();
    }
}
