/*
 * Holds app-wide values: preference and cache keys, activity request codes, file names, permission
 * lists and a few mutable static fields used as shared state. Several fields are computed when the
 * class first loads, from SPUtils.getApp(), the app version and the device build. The class must
 * therefore not be touched before the application context is available, and
 * AESCryptUtil.getPassword reading KEY_1 is one such first touch. Changing a key string loses any
 * value stored under the old one.
 */
package com.calneria.nordarix.util;

import android.Manifest;
import android.os.Build;

import com.calneria.baselibrary.utils.AppUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.alvimex.book.bean.AdModel;
import com.calneria.nordarix.net.ApiConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * These are bare file names with no directory part.
     */
    public static final String IMAGE_FILE_NAME = "avatar.jpg";
    public static final String CROP_IMAGE_FILE_NAME = "crop.jpeg";
    public static final String MARKET_PRAISE_FILE_NAME = "market_praise.jpg";
    public static final String FEEDBACK_FILE_NAME = "feedback.jpg";

    /**
     * AESCryptUtil.getPassword encrypts with this key before hashing, so changing it changes every
     * derived password hash.
     */
    public static final String KEY_1 = "YOUR_PASSWORD_KEY";

    /**
     * Takes its value from ApiConstant.HOST_WEB.
     */
    public static final String HOST_SHARE_WEB = ApiConstant.HOST_WEB;

    public static final int TRACK_COUNT = 20; // 分集列表每页数

    /**
     * The three play-mode keys are distinct strings, so each stored play mode is kept
     * independently.
     */
    public static final String PREF_KEY_PLAY_MODE = "com.calneria.nordarix.pref_key_play_mode"; // SP key 播放模式
    public static final String PREF_KEY_LISTENER_PLAY_MODE = "com.calneria.nordarix.pref_key_listener_play_mode"; // SP key 播放模式
    public static final String PREF_KEY_XMLY_PLAY_MODE = "com.calneria.nordarix.pref_key_xmly_play_mode"; // SP key 播放模式
    public static final String PREF_KEY_MESSAGE = "com.calneria.nordarix.pref_key_message";

    //上次的版本号
    public static final String PREF_KEY_NEW_VERSION = "com.calneria.nordarix.pref_key_new_version";

    //默认年级
    public static final String PREF_KEY_HOME_SELECT_GRADE = "com.calneria.nordarix.pref_key_home_select_grade";

    //上海版IP
    public static final String PREF_KEY_SHANGHAI_IP = "com.calneria.nordarix.pref_key_shanghai_ip";

    /**
     * This key lacks the pref_key_ segment its neighbours use, and it must stay exactly as written
     * to read values already stored.
     */
    public static final String PREF_KEY_SWITCH_CUSTOMIZATION = "com.calneria.nordarix.key_switch_customization";
    //用户协议弹框
    public static final String PREF_KEY_USER_PROTOCOL_DIALOG = "com.calneria.nordarix.pref_key_user_protocol_dialog";

    //同意用户协议
    public static final String PREF_KEY_AGREE_USER_PRIVACY = "com.calneria.nordarix.pref_key_agree_user_privacy";
    //汉字写字指导
    public static final String PREF_KEY_HANZI_XIEZI_GUIDE = "com.calneria.nordarix.pref_key_hanzi_xiezi_guide";
    //字典写字指导
    public static final String PREF_KEY_DICTIONARY_XIEZI_GUIDE = "com.calneria.nordarix.pref_key_dictionary_xiezi_guide";
    //首页弹窗时间
    public static final String PREF_KEY_HOME_POPWINDOWS_TIME = "com.calneria.nordarix.pref_key_home_popwindows_time";

    /**
     * Date-time pattern in java.text.SimpleDateFormat notation, with HH giving a 24-hour clock.
     */
    public static final String timeFormat = "yyyy-MM-dd HH:mm:ss";

    public static final String UNKNOWN = "unknown";
    /**
     * 限制当前是关闭书本状态
     */
    public static int closeTextbook = 1;

    /**
     * Ends with a separator so a file name can be appended directly, e.g. logFile + name gives
     * <files dir>/log/name. The directory itself is not created here.
     */
    public static final String logFile = SPUtils.getApp().getFilesDir().getPath() + File.separator + "log" + File.separator;

//    是否显示手写描红
    public static final String KEY_PREF_HANZI_SHOW_OUTLINE = "key_pref_hanzi_show_outline";

    //是否隐藏播放杆
    public static final String KEY_PREF_HIDE_AUDIO_PLAYER_FLOAT = "key_pref_hide_audio_player_float";

    //获取APP功能升级弹框
    public static final String KEY_PREF_UPDATE_VERSION = "key_pref_update_version";

    //系统消息
    public static final String KEY_PREF_SYSTEM_MESSAGE = "key_pref_system_message";

    //分享配置URL
    public static final String KEY_PREF_SHARE_CONFIG_URL = "key_pref_share_config_url";

    //分享配置内容
    public static final String KEY_PREF_SHARE_CONFIG_CONTENT = "key_pref_share_config_content";

    //分享配置标题
    public static final String KEY_PREF_SHARE_CONFIG_TITLE = "key_pref_share_config_title";

    //最新的消息时间
    public static final String KEY_PREF_RECENTLY_MSG_CREATEAT = "key_pref_recently_msg_createat";


    //上次使用的手机号
    public static final String KEY_PREF_LAST_PHONE_NUMBER = "key_pref_last_phone_number";

    //轻触屏幕，随时定位到课本
    public static final String KEY_PREF_SHOW_TOUCH_TIPS = "key_pref_show_touch_tips";

    //播放速度
    public static final String KEY_PREF_PLAY_SPEED = "key_pref_play_speed";
    /**
     * 屏幕亮度
     */
    public static final String KEY_PREF_SCREEN_BRIGHTNESS = "key_pref_screen_brightness";

    public static final String KEY_PREF_LOGIN_CHECK_TIME = "key_pref_login_check_time";

    public static final String KEY_PREF_TRANSLATION = "key_pref_translation";
    public static final String KEY_PREF_FUCTION_GUIDE = "key_pref_fuction_guide_2.1.0";
    public static final String KEY_PREF_FILTER_FUCTION_GUIDE = "key_pref_filter_fuction_guide";

    /**
     * 播放速度
     */
    public static final float PLAY_SPEED_DEFAULT = 1.0f; // 默认播放速度
    public static final boolean TOUCH_TIPS_DEFAULT = true; // 默认轻触屏幕，随时定位到课本设置


    /**
     * Keys for cached payloads. Each string must stay unique, since two constants sharing one
     * string would read and overwrite the same entry.
     */
    public static final String CACHE_GLOBAL_CONFIG = "cache_global_config";
    public static final String CACHE_HOME_CONFIG = "cache_home_config";
    public static final String CACHE_HOME_CONFIG_400 = "cache_home_config_400";
    public static final String CACHE_AUDIO_CATEGORY_LIST = "cache_audio_category_list";
    public static final String CACHE_VIDEO_CATEGORY = "cache_video_category";

    public static final String CACHE_MESSAGE_TYPE = "cache_message_type"; // 消息类型
    public static final String CACHE_MY_BOOKSHELF = "cache_my_bookshelf"; // 我的书架
    public static final String CACHE_STUDY_HISTORY = "cache_study_history"; // 学习历史记录
    public static final String CACHE_VIP_INFO = "cache_vip_info";
    public static final String CACHE_VIP_DETAIL = "cache_vip_detail";

    public static final String CACHE_AUDIO_HOT = "cache_audio_hot";
    public static final String CACHE_VIDEO_HOME_HEAD = "cache_video_home_head"; // 首页头部信息缓存
    public static final String CACHE_VIDEO_HOME_LIST = "cache_video_home_list"; // 首页列表缓存

    /**
     * Request codes run from 1000 to 1023 with no gaps, plus 11002 further down. A new code must
     * differ from all of them so activity results can be told apart.
     */
    public static final int REQUEST_CODE_LOGIN = 1000;
    public static final int REQUEST_CODE_SETTING = 1001;
    public static final int REQUEST_CODE_PAY = 1002;
    public static final int REQUEST_BOOK_DETAILS = 1003;
    public static final int REQUEST_MODIFY_PASSWORD = 1004;
    public static final int REQUEST_SETTING_TEXTBOOK = 1005;
    public static final int REQUEST_ADD_BOOK = 1006;
    public static final int REQUEST_ADD_AUDIO = 1007;
    public static final int REQUEST_VIP_DETAIL = 1008;
    public static final int REQUEST_STUDY_HISTORY_HOME = 1009;
    public static final int REQUEST_STUDY_HISTORY_ME = 1010;
    public static final int REQUEST_CODE_ADD_COLLECT_LOGIN = 1011;
    public static final int REQUEST_CODE_USE_COLLECT_LOGIN = 1012;
    public static final int REQUEST_CODE_BIND_PHONE = 1013;
    /**
     * app授权登录
     */
    public static final int REQUEST_CODE_QUICK_LOGIN = 1014;
    /**
     * 密码登录
     */
    public static final int REQUEST_CODE_PASSWORD_LOGIN = 1015;
    /**
     * 设置新密码
     */
    public static final int REQUEST_CODE_INPUT_NEW_PASSWORD = 1016;

    /**
     * 账号注销
     */
    public static final int REQUEST_CODE_CLOSE_ACCOUNT = 1017;
    /**
     * 专辑详情
     */
    public static final int REQUEST_CODE_ALBUM_DETAIL = 1018;
    /**
     * 系统消息
     */
    public static final int REQUEST_CODE_SYSTEM_NOTIFICATION = 1019;
    /**
     * 应用信息管理
     */
    public static final int REQUEST_CODE_APPLICATION_INFORMATION = 1020;
    /**
     * 消息中心
     */
    public static final int REQUEST_CODE_MESSAGE_CENTER = 1021;
    public static final int REQUEST_CODE_MAKE_BOOK = 1022;

    public static final int REQUEST_CODE_SELECT_FILE = 1023;

    /**
     * 扫码支付
     */
    public static final int REQUEST_CODE_QR_CODE_PAY = 11002;

    public static final String SORT_ASC = "asc";
    public static final String SORT_DESC = "desc";
    /**
     * Starts as SORT_ASC and can be reassigned by any caller, with SORT_ASC and SORT_DESC as the
     * defined values.
     */
    public static String TRACK_SORT = SORT_ASC;

    /**
     * Mutable counters starting at 0; nothing in this class changes them.
     */
    public static int COUNT_EN_DICTINARY_ACTIVITY = 0;

    public static int COUNT_CN_DICTINARY_ACTIVITY = 0;

    /**
     * Read from the app_name string resource at class load, so it takes the app's locale at that
     * moment.
     */
    public static final String IMAGE_CAHE = SPUtils.getApp().getString(R.string.app_name);

    /**
     * Comma-joined at load in this order: app version name, Android release, the word Android, app
     * channel and device model. The field is not final.
     */
    public static String SYSTEM = AppUtils.getAppVersionName() + "," + Build.VERSION.RELEASE + "," + "Android," + AppUtils.getAppChannel() + "," + Build.MODEL;

    /**
     * Starts empty, and the same list object is shared by every reader and writer.
     */
    public static List<AdModel> AD_LIST = new ArrayList<>();

    // 是否有红点：系统消息
    public static boolean RED_DOT_SYS_MSG = false;
    // 是否有红点：版本升级
    public static boolean RED_DOT_NEW_VERSION = false;

    // 设备权限检测
    public static final String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Labels are per group, not per permission: two labels describe the three camera permissions,
     * and the second covers both storage permissions.
     */
    public static final String[] PERMISSIONS_CAMERA_DESC = {"相机权限", "读写文件权限（读取所拍照片的权限）"};
    public static final String[] PERMISSIONS_GALLERY = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * One label covers both storage permissions in the gallery list.
     */
    public static final String[] PERMISSIONS_GALLERY_DESC = {"读写照片的权限"};
}
