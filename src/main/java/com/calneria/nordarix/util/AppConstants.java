/*
 * Holds app-wide values as statics: SharedPreferences key names, cache key names, file names,
 * request codes, paging and sort settings. A few mutable fields act as process-wide shared state.
 * Several fields are computed when the class is first initialized, from the application object in
 * SPUtils, app resources and build info, so the first access to any member needs the application
 * already set up. The mutable statics have no synchronization and return to their initial values
 * each time the process starts.
 */
package com.calneria.nordarix.util;

import android.os.Build;
import android.text.TextUtils;

import com.alvimex.book.bean.AdModel;
import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.net.UrlConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConstants {

    /**
     * Copied from UrlConstants.webHost when this class initializes; because it is final, it keeps
     * that value for the life of the process.
     */
    public static final String BASE_URL = UrlConstants.webHost;


    /**
     * Unlike most fields here these three are not final, so any code can overwrite them; they
     * restart at 1, 0 and 0 with each new process.
     */
    public static int CURRENT_MODE = 1;
    public static int DEFAULT_COUNT_1 = 0;
    public static int DEFAULT_COUNT_2 = 0;

    public static final int PAGE_SIZE = 20;

    public static final String ORDER_DESC = "desc";
    public static final String ORDER_ASC = "asc";

    public static final boolean ENABLED_FLAG = true;

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String UNKNOWN_VALUE = "unknown";

    public static final String MYLOVE_TAG = "mylove";

    public static final String CROP_FILE_NAME = "crop.jpeg";
    public static final String AVATAR_FILE_NAME = "avatar.jpg";
    public static final String FEEDBACK_FILE_NAME = "feedback.jpg";
    public static final String MARKET_PRAISE_FILE_NAME = "market_praise.jpg";


    // SharedPreferences Key
    public static final String AGREE_USER_PRIVACY_KEY = "com.calneria.nordarix.pref_key_agree_user_privacy";
    /**
     * The key strings, not the constant names, are what gets stored. Changing a string orphans any
     * value already saved under the old one, while renaming the constant is harmless.
     */
    public static final String USER_PROTOCOL_DIALOG_KEY = "com.calneria.nordarix.pref_key_user_protocol_dialog";
    public static final String NEW_VERSION_KEY = "com.calneria.nordarix.pref_key_new_version";
    public static final String SHANGHAI_IP_KEY = "com.calneria.nordarix.pref_key_shanghai_ip";
    public static final String HOME_POPWINDOW_TIME_KEY = "com.calneria.nordarix.pref_key_home_popwindows_time";
    public static final String HOME_SELECT_GRADE_KEY = "com.calneria.nordarix.pref_key_home_select_grade";
    public static final String BOOK_SELECT_TERM_KEY = "com.calneria.nordarix.pref_key_book_select_term";


    public static final String DICTIONARY_XIEZI_GUIDE_KEY = "com.calneria.nordarix.pref_key_dictionary_xiezi_guide";
    public static final String HANZI_XIEZI_GUIDE_KEY = "com.calneria.nordarix.pref_key_hanzi_xiezi_guide";


    public static final String SWITCH_CUSTOMIZATION_KEY = "com.calneria.nordarix.key_switch_customization";
    public static final String MESSAGE_KEY = "com.calneria.nordarix.pref_key_message";


    /**
     * Joins the app's internal files directory with log and a trailing separator, so a file name
     * can be appended directly. It calls SPUtils.getApp() during class initialization; if that
     * throws, AppConstants fails to initialize and every later access to it fails too.
     */
    public static final String LOG_DIR_PATH = SPUtils.getApp().getFilesDir().getPath() + File.separator + "log" + File.separator;
    public final static String SHOW_TOUCH_TIPS_PREF_KEY = "key_pref_show_touch_tips";
    public final static String PLAY_SPEED_PREF_KEY = "key_pref_play_speed";
    public static final float DEFAULT_PLAY_SPEED = 1.0f;
    public final static String FUNCTION_GUIDE_PREF_KEY = "key_pref_fuction_guide_2.1.0";
    public final static String FILTER_FUNCTION_GUIDE_PREF_KEY = "key_pref_filter_fuction_guide";
    /**
     * 是否显示翻译
     */
    public final static String TRANSLATION_PREF_KEY = "key_pref_translation";
    /**
     * APP版本更新信息
     */
    public final static String UPDATE_VERSION_PREF_KEY = "key_pref_update_version";
    /**
     * 最后登录成功的手机号码
     */
    public final static String LAST_PHONE_NUMBER_PREF_KEY = "key_pref_last_phone_number";
    public final static String SCREEN_BRIGHTNESS_PREF_KEY = "key_pref_screen_brightness";

    //设置分享url
    public static final String SHARE_CONFIG_URL_PREF_KEY = "key_pref_share_config_url";
    //设置分享title
    public static final String SHARE_CONFIG_TITLE_PREF_KEY = "key_pref_share_config_title";
    //设置分享content
    public static final String SHARE_CONFIG_CONTENT_PREF_KEY = "key_pref_share_config_content";

    //是否显示系统消息
    public static final String SYSTEM_MESSAGE_PREF_KEY = "key_pref_system_message";


    /**
     * 最后一次获取的消息
     */
    public final static String RECENTLY_MSG_CREATE_AT_PREF_KEY = "key_pref_recently_msg_createat";
    /**
     * Each code equals its numeric suffix, so values stay distinct as long as new codes follow the
     * pattern; 11002 is the only one outside the run from 1000 to 1024.
     */
    public static final int REQUEST_CODE_1000 = 1000;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_1002 = 1002;
    public static final int REQUEST_CODE_1003 = 1003;
    public static final int REQUEST_CODE_1004 = 1004;
    public static final int REQUEST_CODE_1005 = 1005;
    public static final int REQUEST_CODE_1006 = 1006;
    public static final int REQUEST_CODE_1007 = 1007;
    public static final int REQUEST_CODE_1008 = 1008;
    public static final int REQUEST_CODE_1009 = 1009;
    public static final int REQUEST_CODE_1010 = 1010;
    public static final int REQUEST_CODE_1011 = 1011;
    public static final int REQUEST_CODE_1012 = 1012;
    public static final int REQUEST_CODE_1013 = 1013;
    public static final int REQUEST_CODE_1014 = 1014;
    public static final int REQUEST_CODE_1015 = 1015;
    public static final int REQUEST_CODE_1016 = 1016;
    public static final int REQUEST_CODE_1017 = 1017;
    public static final int REQUEST_CODE_1018 = 1018;
    public static final int REQUEST_CODE_11002 = 11002;


    //登录成功检测时间
    public final static String LOGIN_CHECK_TIME_PREF_KEY = "key_pref_login_check_time";

    public final static String HANZI_SHOW_OUTLINE_PREF_KEY = "key_pref_hanzi_show_outline";

    //隐藏播放浮窗
    public final static String HIDE_AUDIO_PLAYER_FLOAT_PREF_KEY = "key_pref_hide_audio_player_float";

    /**
     * The same numbering continues here and further down, so a new code must be checked against
     * every REQUEST_CODE_ field, not only this block.
     */
    public final static int REQUEST_CODE_1019 = 1019;
    public static final int REQUEST_CODE_1020 = 1020;
    public static final int REQUEST_CODE_1021 = 1021;
    public static final int REQUEST_CODE_1022 = 1022;



    /**
     * 语音的播放模式
     */
    public static final String PLAY_MODE_PREF_KEY = "com.calneria.nordarix.pref_key_play_mode";
    public static final int REQUEST_CODE_1023 = 1023;

    /**
     * 听写的播放模式
     */
    public static final String LISTENER_PLAY_MODE_PREF_KEY = "com.calneria.nordarix.pref_key_listener_play_mode";
    public static final int REQUEST_CODE_1024 = 1024;

    public static final String XMLY_PLAY_MODE_PREF_KEY = "com.calneria.nordarix.pref_key_xmly_play_mode";

   /**
    * Read from string resources at class initialization, so it follows the device language in
    * effect at that moment and does not change if the locale changes later in the process.
    */
   public static final String APP_NAME = SPUtils.getApp().getString(R.string.app_name);
   /**
    * Joined with commas as version name, Android release, the literal Android, channel, then
    * device model, as in <versionName>,<release>,Android,<channel>,<model>. An empty release
    * becomes 0 and an empty model becomes Undefined. It is not final, so code may replace it after
    * start-up.
    */
   public static String USER_AGENT_INFO = AppUtils.getAppVersionName() + "," + ((TextUtils.isEmpty(Build.VERSION.RELEASE) ? "0" : Build.VERSION.RELEASE)) + ",Android" +
           "," + AppUtils.getAppChannel() + "," + ((TextUtils.isEmpty(Build.MODEL) ? "Undefined": Build.MODEL));

   // 以下是缓存的 Key
   public static final String GLOBAL_CONFIG_CACHE_KEY = "cache_global_config";
   public static final String HOME_CONFIG_CACHE_KEY = "cache_home_config";
   public static final String HOME_CONFIG_400_CACHE_KEY = "cache_home_config_400";
   public static final String STUDY_HISTORY_CACHE_KEY = "cache_study_history";

   public static final String VIP_INFO_CACHE_KEY = "cache_vip_info";
   public static final String VIP_DETAIL_CACHE_KEY = "cache_vip_detail";

   public static final String VIDEO_CATEGORY_CACHE_KEY = "cache_video_category";
   public static final String VIDEO_HOME_HEAD_CACHE_KEY = "cache_video_home_head";
   public static final String VIDEO_HOME_LIST_CACHE_KEY = "cache_video_home_list";

   public static final String AUDIO_CATEGORY_LIST_CACHE_KEY = "cache_audio_category_list";
   public static final String AUDIO_HOT_CACHE_KEY = "cache_audio_hot";
   public static final String MESSAGE_TYPE_CACHE_KEY = "cache_message_type";
   public static final String MY_BOOKSHELF_CACHE_KEY = "cache_my_bookshelf";

   /**
    * Starts as an empty list rather than null, so readers can iterate before anything is loaded.
    * It is shared by reference, so an add or clear anywhere is seen everywhere, and it has no
    * locking.
    */
   public static List<AdModel> AD_MODELS = new ArrayList<>();
   public static boolean HAS_NEW_MESSAGE = false;
   public static boolean HAS_NEW_VERSION = false;

   /**
    * Starts ascending; as a plain static, a change made in one place carries over to every later
    * reader until the process ends.
    */
   public static String SORT_ORDER = ORDER_ASC;
}
