package com.landaRen.sdk.platform.module.passport;

/** A signed-in account. */
public class Account {
    private String uid;
    private String token;
    private boolean guest;
    private boolean realName;

    public Account(String uid, String token, boolean guest, boolean realName) {
        this.uid = uid;
        this.token = token;
        this.guest = guest;
        this.realName = realName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isRealName() {
        return realName;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }
}
