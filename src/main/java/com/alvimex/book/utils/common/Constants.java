/*
 * Holds app-wide string keys, default values and intent extra names as static constants, plus
 * SYSTEM, a comma-separated description of the app and device. SYSTEM is not final; it is computed
 * once when the class is first loaded, from AppUtils and the Build fields.
 */
package com.alvimex.book.utils.common;

import android.os.Build;

public class Constants {

    /**
     * The format is versionName,release,Android,channel,model; a device model containing a comma
     * would add an extra field.
     */
    public static String SYSTEM = AppUtils.getAppVersionName() + "," + Build.VERSION.RELEASE + ",Android," + AppUtils.getAppChannel() + "," + Build.MODEL;
    public static final String UNKNOWN = "unknown";

    //偏好设置
    public static final String KEY_PREF_TRANSLATION = "key_pref_translation";
    public static final String KEY_PREF_SHOW_TOUCH_TIPS = "key_pref_show_touch_tips";
    public static final String KEY_PREF_SOUND_EFFECT = "key_pref_sound_effect";
    public static final String KEY_PREF_PROTECT_EYE_MODE = "key_pref_protect_eye_mode";
    public static final String KEY_PREF_SCREEN_BRIGHTNESS = "key_pref_screen_brightness";
    public static final String KEY_PREF_PLAY_SPEED = "key_pref_play_speed";
    //语音评测偏好设置
    public static final String KEY_PREF_SPEECH_EVALUATION_CONFIG = "key_pref_speech_evaluation_config";
    public static final String KEY_PREF_SPEECH_EVALUATION_MODE = "key_pref_speech_evaluation_mode";
    public static final String KEY_1 = "mylove";
    public static final String PREF_KEY_PLAY_MODE = "com.alvimex.book.pref_key_play_mode";

    //默认播放音速1f
    public static final float PLAY_SPEED_DEFAULT = 1f;
    //默认提示为ture
    public static final boolean TOUCH_TIPS_DEFAULT = true;
    //打开会员页
    public static final String INTENT_EXTRA_PARAM_OPEN_VIP = "intent_extra_param_open_vip";
    //通用的跳转key
    public static final String INTENT_EXTRA_PARAM_1 = "intent_extra_param_1";
    //指定mBookId
    public static final String INTENT_EXTRA_PARAM_BOOK_ID = "intent_extra_param_book_id";
    //通用的action跳转key
    public static final String INTENT_EXTRA_PARAM_ACTION = "intent_extra_param_action";
}
