// Stand-in for com.tencent.cloud.soe.entity.ClientConfiguration of the Tencent Cloud SOE SDK
// (not served by any registry); written from its caller AAIImpl.
package com.tencent.cloud.soe.entity;

/** Fixed read and write timeouts (milliseconds) of the evaluation connection. */
public class ClientConfiguration {
    private static final int ORAL_EVALUATION_READ_TIMEOUT = 30000;
    private static final int ORAL_EVALUATION_WRITE_TIMEOUT = 30000;

    public static int getOralEvaluationReadTimeout() {
        return ORAL_EVALUATION_READ_TIMEOUT;
    }

    public static int getOralEvaluationWriteTimeout() {
        return ORAL_EVALUATION_WRITE_TIMEOUT;
    }
}
