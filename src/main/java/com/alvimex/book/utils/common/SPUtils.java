/*
 * Gets the application context from EnContext and reads or writes typed values in the default
 * SharedPreferences, which BookUtils also uses to locate the files directory. Each call fetches
 * the preferences again instead of caching them. The getter and setter overloads are picked by the
 * Java type of the value or default passed in, so reads must use the same type as the earlier
 * write.
 */
package com.alvimex.book.utils.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class SPUtils {


    public static Context getApp() {
        Application application = EnContext.get();
        // Logs on every call, which includes every BookUtils path lookup.
        LogUtils.e("CHAI","getApp-->" +( application==null?"application == null": "application != null"));
        return application;
    }


    public static String getPreference(String key, String defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        // SharedPreferences throws ClassCastException if the key holds a non-string value.
        return preferences.getString(key, defValue);
    }

    public static Boolean getPreference(String key, boolean defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        // Returns a boxed Boolean built from the primitive the preferences return.
        return preferences.getBoolean(key, defValue);
    }

    public static void setPreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        // apply() updates the in-memory values immediately and writes to disk asynchronously, so
        // an immediate read sees the new value.
        edit.apply();
    }

    public static void setPreference(String key, float value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(key, value);
        edit.apply();
    }

    public static void setPreference(String key, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public static void setPreference(String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Passing an int literal as the default selects the int overload instead, which fails if a
     * long was stored under the key.
     */
    public static Long getPreference(String key, long defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        return preferences.getLong(key, defValue);
    }

    public static void removePreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        // A missing key is a no-op, so no editor is created.
        if (preferences.contains(key)) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(key);
            edit.apply();
        }
    }

    public static void setPreference(String key, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public static int getPreference(String key, int defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        return preferences.getInt(key, defValue);
    }

    public static float getPreference(String key, float defValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApp());
        return preferences.getFloat(key, defValue);
    }
}
