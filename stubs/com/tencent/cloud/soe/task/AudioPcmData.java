// Stand-in for com.tencent.cloud.soe.task.AudioPcmData of the Tencent Cloud SOE SDK
// (not served by any registry); written from its callers (OralEvaluationTask, OralEvaluationer).
package com.tencent.cloud.soe.task;

/** One slice of recorded 16-bit PCM samples. */
public class AudioPcmData {
    private final short[] data;

    public AudioPcmData(short[] data) {
        this.data = data;
    }

    public short[] getData() {
        return data;
    }
}
