// Stand-in for com.tencent.cloud.soe.entity.ClientException of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers.
package com.tencent.cloud.soe.entity;

/** A client-side failure of an evaluation (bad request, no audio source, cancel, network). */
public class ClientException extends Exception {
    private final int code;

    public ClientException(ClientExceptionType type) {
        this(type, type.getMessage());
    }

    public ClientException(ClientExceptionType type, String message) {
        super(message);
        this.code = type.getCode();
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "ClientException{code=" + code + ", message=" + getMessage() + "}";
    }
}
