// Stand-in for com.tencent.cloud.soe.log.AAILogger of the Tencent Cloud SOE SDK
// (not served by any registry): the SDK's logger, written over android.util.Log.
package com.tencent.cloud.soe.log;

import android.util.Log;

public class AAILogger {
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
