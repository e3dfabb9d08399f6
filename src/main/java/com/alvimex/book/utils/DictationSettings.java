/*
 * Reads and writes the dictation repeat count, play mode and interval as string preferences
 * through PreferenceHelper, returning a fixed default when nothing is stored.
 */
package com.alvimex.book.utils;

import com.alvimex.book.utils.common.PreferenceHelper;

/**
 * 听写设置的偏好设置管理类
 */
public class DictationSettings {

    public static final String KEY_REPEAT_COUNT = "key_pref_dictation_setting_repeat_count";
    public static final String KEY_MODE = "key_pref_dictation_setting_mode";
    public static final String KEY_INTERVAL = "key_pref_dictation_setting_interval";

    public static final String VALUE_ORDER = "order";
    public static final String VALUE_RANDOM = "random";

    public static String getRepeatCount() {
        // The default is the string "2"; all three values are stored and returned as strings, so
        // callers parse them.
        return PreferenceHelper.getStringPref(KEY_REPEAT_COUNT, "2");
    }

    public static void setRepeatCount(String repeatCount) {
        PreferenceHelper.putStringPref(KEY_REPEAT_COUNT, repeatCount);
    }

    public static String getMode() {
        // Defaults to VALUE_ORDER. setMode stores any string without checking that it is
        // VALUE_ORDER or VALUE_RANDOM.
        return PreferenceHelper.getStringPref(KEY_MODE, VALUE_ORDER);
    }

    public static void setMode(String mode) {
        PreferenceHelper.putStringPref(KEY_MODE, mode);
    }

    public static String getInterval() {
        // The default interval is the string "5".
        return PreferenceHelper.getStringPref(KEY_INTERVAL, "5");
    }

    public static void setInterval(String interval) {
        PreferenceHelper.putStringPref(KEY_INTERVAL, interval);
    }
}
