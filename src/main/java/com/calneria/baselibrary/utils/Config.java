/*
 * Holds the app's compile-time identifiers: ad slot IDs, Pangle app and code-place IDs, WeChat and
 * QQ app credentials, the Umeng key, the textbook SDK key and several service keys. Every member
 * is a public static final string and there is no logic. MyApplication reads the textbook key and
 * the WeChat and QQ pairs from here.
 */
package com.calneria.baselibrary.utils;

public class Config {
    //splash广告位id
    public static final String SPLASH_UNIT_ID = "YOUR_SPLASH_UNIT_ID";
    //词语详情页广告位
    public static final String AD_EN_DICTIONARY_UNIT_ID = "YOUR_EN_DICTIONARY_UNIT_ID";
    //反馈界面广告位
    public static final String AD_FEEDBACK_UNIT_ID = "YOUR_FEEDBACK_UNIT_ID";
    //词语详情页广告位
    public static final String AD_CN_DICTIONARY_UNIT_ID = "YOUR_CN_DICTIONARY_UNIT_ID";
    //音频播放器广告位
    public static final String AD_AUDIO_PLAYER_UNIT_ID = "YOUR_AUDIO_PLAYER_UNIT_ID";
    //穿山甲分配的加入SDK，APPId
    public static final String PANGLE_APP_ID = "YOUR_PANGLE_APP_ID";
    //穿山甲分配的代码位id
    public static final String AD_CODE_PLACE = "YOUR_AD_CODE_PLACE";

    /**
     * The WeChat pair goes to PlatformConfig.setWeixin and the QQ pair below goes to setQQZone,
     * both in MyApplication.initUmeng.
     */
    public static final String WECHAT_APPID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    public static final String QQ_APPID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static final String textbookAppKey = "YOUR_TEXTBOOK_APP_KEY";

    public static final String KEY_KEY = "YOUR_KEY";
    // 同步学KEY
    public static final String KEY_TONGBUXUE = "YOUR_TONGBUXUE_KEY";
    public static final String KEY_TONGBUXUE_PID = "3";
    public static final String KEY_LOG = "YOUR_LOG_KEY";
}
