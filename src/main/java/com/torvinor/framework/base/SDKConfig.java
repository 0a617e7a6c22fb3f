/*
 * An eager, stateless singleton whose only member returns ComboApplication's current activity, so
 * getInstance can be called from anywhere.
 */
package com.torvinor.framework.base;

import android.app.Activity;

import com.torvinor.openapi.ComboApplication;

public class SDKConfig {
    private static final SDKConfig INSTANCE = new SDKConfig();

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    /** The current activity that ComboApplication tracks. */
    public Activity getActivity() {
        return ComboApplication.getCurrentActivity();
    }
}
