/*
 * Holds the API and web page addresses for the network layer and the page links. Every derived
 * address is computed once, from apiHost or webHost, when the class is first initialised.
 */
package com.calneria.nordarix.net;

public class UrlConstants {
    public static String apiHost = "https://api.reader.example";
    public static String webHost = "http://www.reader.example/kbddt";
    /**
     * Copied from apiHost at class initialisation, so a later assignment to apiHost does not
     * change it.
     */
    public static String apiUrl = UrlConstants.apiHost;
    public static String syncApiUrl = "https://www.lessons.example/api/v1_0_0/";

    // 有声绘本URL
    public static final String audioBookUrl = "https://www.reader.example/tingshu/index.html";

    /**
     * Built from webHost at class initialisation, so changing webHost afterwards leaves this and
     * the other derived page addresses as they were.
     */
    public static String messageCenterUrl = UrlConstants.webHost + "/msgCenter.html";
    public static String signUrl = UrlConstants.webHost + "/sign.html";
    /*积分详情*/
    public static String pointsDetailUrl = UrlConstants.webHost + "/points_detail.html";
    public static final String memberProtocolUrl = UrlConstants.webHost + "/memberProtocol.html";//开通会员
    /**
     * The same string as memberProtocolUrl, under a second name.
     */
    public static final String MEMBER_PROTOCOL_URL = memberProtocolUrl;

    public static final String privacyUrl = UrlConstants.webHost + "/private.html";//隐私政策
    public static final String sdkUrl = UrlConstants.webHost+"/sdk.html";//第三方SDK合作伙伴和功能权限

    public static final String childrenPrivacyUrl = UrlConstants.webHost+"/children-privacy.html";//儿童个人信息保护政策
    public static final String userAgreementUrl = UrlConstants.webHost + "/useragree.html";//隐私政策用户协议
    public static final String disclaimerUrl = UrlConstants.webHost + "/disclaimer.html";//免责声明
}
