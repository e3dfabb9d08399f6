// Stand-in for com.tencent.cloud.soe.listener.OralEvaluationStateListener of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers.
package com.tencent.cloud.soe.listener;

import com.tencent.cloud.soe.entity.OralEvaluationRequest;

/** Recording state: start, stop, and each buffer of recorded samples. */
public interface OralEvaluationStateListener {
    void onStartRecord(OralEvaluationRequest request);

    void onStopRecord(OralEvaluationRequest request);

    void onAudioData(short[] audioData, int length);
}
