// Stand-in for com.tendcloud.tenddata.TalkingDataSDK of the TalkingData analytics SDK (not served by
// any registry). It keeps the settings it is given and reports nothing anywhere.
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataSDK {
    private static String appId;
    private static String channel;
    private static String custom;
    private static boolean reportUncaughtExceptions;
    private static TalkingDataSDKConfig config = new TalkingDataSDKConfig();
    private static boolean started;

    public static void initSDK(Context context, String appId, String channel, String custom) {
        TalkingDataSDK.appId = appId;
        TalkingDataSDK.channel = channel;
        TalkingDataSDK.custom = custom;
    }

    public static void setReportUncaughtExceptions(boolean enabled) {
        reportUncaughtExceptions = enabled;
    }

    public static void setConfig(TalkingDataSDKConfig sdkConfig) {
        if (sdkConfig != null) {
            config = sdkConfig;
        }
    }

    public static void startA(Context context) {
        started = appId != null;
    }
}
