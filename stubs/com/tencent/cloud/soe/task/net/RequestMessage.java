// Stand-in for com.tencent.cloud.soe.task.net.RequestMessage of the Tencent Cloud SOE SDK
// (not served by any registry); written from its caller OralEvaluationTask.
package com.tencent.cloud.soe.task.net;

/** One websocket send: a slice of PCM bytes, or the end of the stream. */
public class RequestMessage {
    private byte[] audioData;
    private boolean end;

    public byte[] getAudioData() {
        return audioData;
    }

    public void setAudioData(byte[] audioData) {
        this.audioData = audioData;
    }

    public boolean getEnd() {
        return end;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }
}
