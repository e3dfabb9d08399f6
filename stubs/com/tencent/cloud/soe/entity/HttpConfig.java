// Stand-in for com.tencent.cloud.soe.entity.HttpConfig of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers (AAIImpl, TaskManager).
package com.tencent.cloud.soe.entity;

/** HTTP timeouts in milliseconds. */
public class HttpConfig {
    private final int httpConnectTimeout;
    private final int httpReadTimeout;
    private final int httpWriteTimeout;

    public HttpConfig(int httpConnectTimeout, int httpReadTimeout, int httpWriteTimeout) {
        this.httpConnectTimeout = httpConnectTimeout;
        this.httpReadTimeout = httpReadTimeout;
        this.httpWriteTimeout = httpWriteTimeout;
    }

    public int getHttpConnectTimeout() {
        return httpConnectTimeout;
    }

    public int getHttpReadTimeout() {
        return httpReadTimeout;
    }

    public int getHttpWriteTimeout() {
        return httpWriteTimeout;
    }
}
