/*
 * Static wrapper over the default SharedPreferences. setContext must run before any other call;
 * MyApplication.onCreate does this with the application context. Each setter opens an editor,
 * writes one key and calls apply. Each getter reads one key with a default, and the overload is
 * chosen by the type of that default. removePreference deletes a key only when it exists.
 */
package com.calneria.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.preference.PreferenceManager;

public class SPUtils {

    /**
     * Held statically; MyApplication passes getApplicationContext() so the reference outlives any
     * activity.
     */
    private static Context sContext;

    public static Context getApp() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setPreference(String key, String values) {
        // Needs setContext to have run, because every call builds the preferences from sContext.
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        Editor editor = pre.edit();
        editor.putString(key, values);
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the value but no success result is returned.
        editor.apply();
    }

    public static String getPreference(String key, String defValue) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        return pre.getString(key, defValue);
    }

    public static void setPreference(String key, int values) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        Editor editor = pre.edit();
        editor.putInt(key, values);
        editor.apply();
    }

    /**
     * The overload follows the static type of defValue: getPreference("k", 0) reads an int, and
     * SharedPreferences throws ClassCastException if "k" was stored as a long.
     */
    public static int getPreference(String key, int defValue) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        return pre.getInt(key, defValue);
    }


    public static void setPreference(String key, boolean values) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        Editor editor = pre.edit();
        editor.putBoolean(key, values);
        editor.apply();
    }

    /**
     * The primitive from getBoolean is autoboxed, so the result is never null; the Long getter
     * below works the same way.
     */
    public static Boolean getPreference(String key, boolean defValue) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        return pre.getBoolean(key, defValue);
    }

    public static void setPreference(String key, float values) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        Editor editor = pre.edit();
        editor.putFloat(key, values);
        editor.apply();
    }

    public static float getPreference(String key, float defValue) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        return pre.getFloat(key, defValue);
    }


    public static void setPreference(String key, long values) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        Editor editor = pre.edit();
        editor.putLong(key, values);
        editor.apply();
    }

    public static Long getPreference(String key, long defValue) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(SPUtils.sContext);
        return pre.getLong(key, defValue);
    }

    public static void removePreference(String key) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(sContext);
        // When the key is absent, no editor is opened and nothing is written.
        if (pre.contains(key)) {
            Editor editor = pre.edit();
            editor.remove(key);
            editor.apply();
        }
    }
}
