// Stand-in for com.tencent.cloud.soe.listener.OralEvaluationListener of the Tencent Cloud SOE SDK
// (not served by any registry); written from its caller com.tencent.cloud.soe.task.OralEvaluationTask.
package com.tencent.cloud.soe.listener;

import com.tencent.cloud.soe.entity.ClientException;

/** Events of the recorder (com.tencent.cloud.soe.task.OralEvaluationer). */
public interface OralEvaluationListener {
    void audioDatas(short[] audioDatas, int readBufferLength);

    void onError(ClientException clientException);

    void onFinish();

    void onStart();

    void onVad();

    void onVoiceDb(float voiceDb);
}
