/*
 * Passes messages to android.util.Log only while debugEnabled is true, turning each one into a
 * string with String.valueOf so that null prints as "null".
 */
package com.alvimex.book.utils.common;

import android.util.Log;

import com.alvimex.book.utils.TextbookSdk;

public class Logger {
    private Logger() {
    }

    /**
     * Read from TextbookSdk.isDebug once when the class loads; it is public and not final, so
     * callers can later switch all logging, errors included, on or off.
     */
    public static boolean debugEnabled = TextbookSdk.isDebug;

    public static void log(Object object) {
        if (debugEnabled) {
            // Always uses the fixed tag "nordaRix".
            Log.d("nordaRix", String.valueOf(object));
        }
    }

    public static void debug(String tag, Object msg) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, Object msg) {
        if (debugEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, Object msg) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void verbose(String tag, Object msg) {
        if (debugEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, Object msg) {
        if (debugEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
