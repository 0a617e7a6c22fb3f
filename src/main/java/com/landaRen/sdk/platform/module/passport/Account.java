/*
 * Value object for the signed-in account: uid, token and guest flag are fixed at construction, and
 * the real-name flag is the only state that can change afterwards.
 */
package com.landaRen.sdk.platform.module.passport;

/** A signed-in account. */
public class Account {
    private final String uid;
    private final String token;
    private final boolean guest;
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

    public String getToken() {
        return token;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isRealName() {
        return realName;
    }

    /**
     * The one mutable field. Holders share the same Account by reference, so a change here is seen
     * by all of them.
     */
    public void setRealName(boolean realName) {
        this.realName = realName;
    }
}
