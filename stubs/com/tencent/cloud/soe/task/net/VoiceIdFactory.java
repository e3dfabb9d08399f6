// Stand-in for com.tencent.cloud.soe.task.net.VoiceIdFactory of the Tencent Cloud SOE SDK
// (not served by any registry); written from its caller OralEvaluationTask.
package com.tencent.cloud.soe.task.net;

import java.util.UUID;

/** A fresh id for each evaluation session. */
public class VoiceIdFactory {
    public static String voiceId() {
        return UUID.randomUUID().toString();
    }
}
