// Stand-in for com.tencent.cloud.soe.entity.ServerException of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers.
package com.tencent.cloud.soe.entity;

/** An error the evaluation server reported (its code and message). */
public class ServerException extends Exception {
    private final int code;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ServerException{code=" + code + ", message=" + getMessage() + "}";
    }
}
