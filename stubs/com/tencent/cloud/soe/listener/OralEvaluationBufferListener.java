// Stand-in for com.tencent.cloud.soe.listener.OralEvaluationBufferListener of the Tencent Cloud SOE SDK
// (not served by any registry); written from its caller com.tencent.cloud.soe.task.OralEvaluationTask.
package com.tencent.cloud.soe.listener;

import com.tencent.cloud.soe.task.AudioPcmData;

/** Receives each completed audio slice; returns false when the slice was refused. */
public interface OralEvaluationBufferListener {
    boolean onSliceComplete(AudioPcmData audioPcmData);
}
