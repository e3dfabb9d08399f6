/*
 * Reads and writes single values in the application's default SharedPreferences, and looks the
 * preferences up again through getAppContext on every call. The writers and removePref commit with
 * apply, which changes the in-memory values at once and writes to disk in the background.
 */
package com.alvimex.book.utils.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * Gets the Application from ApplicationHolder and, while debug logging is on, logs at error
     * level on every call whether it was null; the result serves as the Context for all reads and
     * writes.
     */
    public static Context getAppContext() {
        Application app =  ApplicationHolder.getApplication();
        Logger.error("CHAI", "getApp-->" + (app==null?"application == null":"application != null"));
        return app;
    }

    public static float getFloatPref(String key, float def) {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getFloat(key, def);
    }

    public static int getIntPref(String key, int def) {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getInt(key, def);
    }

    /**
     * Returns a boxed value although SharedPreferences yields a primitive; getLongPref does the
     * same.
     */
    public static Boolean getBooleanPref(String key, boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getBoolean(key, def);
    }

    public static Long getLongPref(String key, long def) {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getLong(key, def);
    }

    public static String getStringPref(String key, String def) {
        // Like every getter here, it returns def when the key is absent and throws
        // ClassCastException when the key holds another type.
        return PreferenceManager.getDefaultSharedPreferences(getAppContext()).getString(key, def);
    }

    public static void removePref(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        // An absent key skips the editor entirely, so nothing is written.
        if (prefs.contains(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static void putFloatPref(String key, float value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putIntPref(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLongPref(String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
}
