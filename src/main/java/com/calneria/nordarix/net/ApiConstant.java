/*
 * Holds the network endpoints and flags the app reads, namely base URLs, video API keys, and web
 * page addresses built from HOST_WEB. Nearly all fields are mutable statics, but each derived page
 * URL is computed once when the class initializes.
 */
package com.calneria.nordarix.net;

public class ApiConstant {

    public static String API_BASE_URL = "https://api.textbook-app.example";
    public static String API_BASE_URL_VIDEO = "https://www.tongbuxueapp.com/api/v1_0_0/";
    public static String VIDEO_API_ATTR = "attr";
    public static String VIDEO_API_BOOK_ATTR = "book_attr";
    public static String AUDIO_ALBUM = "aa";
    public static boolean UPLOAD_VIDEO_DATA = false;
    /**
     * Same value as API_BASE_URL but a separate field, so changing one leaves the other as it was.
     */
    public static String HOST = "https://api.textbook-app.example";
    public static String HOST_WEB = "http://www.textbook-app.example/kbddt";

    public static final String URL_MORE_TINGSHU = "https://www.audio-site.example/tingshu/index.html";

    /**
     * Built at class initialization, so reassigning HOST_WEB later does not update these two.
     */
    public static String MESSAGE_CENTER_SIGN = HOST_WEB + "/msgCenter.html";
    public static String URL_SIGN = HOST_WEB + "/sign.html";

    /**
     * Final, so these legal pages stay fixed to HOST_WEB's initial value.
     */
    public static final String URL_MEMBER_PROTOCOL = HOST_WEB + "/memberProtocol.html";       //会员服务协议
    public static final String URL_PRIVACY = HOST_WEB + "/private.html";                      //隐私政策
    public static final String URL_THIRD_SDK = HOST_WEB + "/sdk.html";                        //第三方SDK
    public static final String URL_CHILDREN_PRIVACY = HOST_WEB + "/children-privacy.html";    //儿童隐私政策
    public static final String URL_USERAGREE = HOST_WEB + "/useragree.html";                 //用户协议
    public static final String URL_DISCLAIMER = HOST_WEB + "/disclaimer.html";              //免责说明
}
