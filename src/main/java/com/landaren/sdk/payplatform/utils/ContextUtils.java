/*
 * Static access to contexts; both getters return ComboApplication's current activity, not the
 * stored context field.
 */
package com.landaren.sdk.payplatform.utils;

import android.app.Activity;
import android.content.Context;

import com.torvinor.openapi.ComboApplication;

public class ContextUtils {
    /** Set by Lasion.init. */
    public static Context context;

    public static Context getContext() {
        return ComboApplication.getCurrentActivity();
    }

    public static Activity getActivity() {
        return ComboApplication.getCurrentActivity();
    }
}
