// Stand-in for com.tencent.cloud.soe.entity.UserInfo of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers (AAIImpl, WebsocketParamUtils, tasks).
package com.tencent.cloud.soe.entity;

/** The account values a request is signed and sent with. */
public class UserInfo {
    private final int appid;
    private final String secretId;
    private final String secretKey;
    private final String token;

    public UserInfo(int appid, String secretId, String secretKey, String token) {
        this.appid = appid;
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
    }

    public int getAppid() {
        return appid;
    }

    public String getSecretId() {
        return secretId;
    }

    public String getToken() {
        return token;
    }
}
