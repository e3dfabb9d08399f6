// Stand-in for com.tencent.cloud.soe.entity.ClientExceptionType of the Tencent Cloud SOE SDK
// (not served by any registry); only the constants its callers name.
package com.tencent.cloud.soe.entity;

/** Client-side error kinds with a numeric code and a default message. */
public enum ClientExceptionType {
    AUDIO_EVALUTION_REQUEST_NULL(-101, "oral evaluation request is null"),
    AUDIO_SOURCE_DATA_NULL(-102, "pcm audio data source is null"),
    ORAL_EVALUATION_CANCEL(-103, "oral evaluation is cancelled"),
    WEBSOCKET_NETWORK_FAILED(-104, "websocket network failed"),
    UNKNOWN_ERROR(-100, "unknown error");

    private final int code;
    private final String message;

    ClientExceptionType(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
