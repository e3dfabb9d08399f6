// Stand-in for com.tencent.cloud.soe.audio.data.TAIPcmDataSource of the Tencent Cloud SOE SDK
// (not served by any registry); written from its implementers and callers.
package com.tencent.cloud.soe.audio.data;

import com.tencent.cloud.soe.entity.ClientException;

/** A source of 16 kHz mono 16-bit PCM samples. */
public interface TAIPcmDataSource {
    void start() throws ClientException;

    void stop();

    /** Copies up to length samples into data; returns the count, or -1 when the source is exhausted. */
    int read(short[] data, int length);

    /** Whether the recorder hands the samples read from this source on to OralEvaluationStateListener.onAudioData. */
    boolean isCallbackAudioData();
}
