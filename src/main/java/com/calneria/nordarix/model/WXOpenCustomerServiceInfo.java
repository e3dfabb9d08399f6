/*
 * Read-only customer-service contact data: a corp id, a URL, a QR image URL and a key, all
 * Strings.
 */
package com.calneria.nordarix.model;

public class WXOpenCustomerServiceInfo {
    private String corpId;
    private String url;
    private String qrUrl;
    private String key;

    public String getCorpId() {
        return corpId;
    }

    public String getUrl() {
        return url;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public String getKey() {
        return key;
    }
}
