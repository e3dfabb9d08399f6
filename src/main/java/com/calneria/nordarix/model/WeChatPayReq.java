/*
 * Read-only data for a WeChat in-app payment request: app, partner and prepay ids, a package
 * value, a nonce, a timestamp and a signature, plus a code URL and an order number. timeStamp is a
 * String, so it passes through without number conversion.
 */
package com.calneria.nordarix.model;

public class WeChatPayReq {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    /**
     * The signature arrives ready-made; nothing here computes or checks it.
     */
    private String sign;
    private String codeUrl;
    private String orderNo;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public String getCodeUrl() {
        return codeUrl;
    }

    public String getOrderNo() {
        return orderNo;
    }
}
