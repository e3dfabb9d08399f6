/*
 * Stand-in for the Umeng common (analytics) SDK: an analytics service is not rebuilt here. It records that the app
 * pre-initialised and initialised it, and reports nothing anywhere.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean preInitialised;
    private static boolean initialised;
    private static boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        preInitialised = true;
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        initialised = preInitialised;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
