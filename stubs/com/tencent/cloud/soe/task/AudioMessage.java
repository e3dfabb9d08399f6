// Stand-in for com.tencent.cloud.soe.task.AudioMessage of the Tencent Cloud SOE SDK
// (not served by any registry); written from its caller OralEvaluationTask.
package com.tencent.cloud.soe.task;

/** A queue entry of the evaluation task: an audio slice (end == 0) or the end marker (end == 1). */
public class AudioMessage {
    final int end;
    private final AudioPcmData pcmData;

    public AudioMessage(int end, AudioPcmData pcmData) {
        this.end = end;
        this.pcmData = pcmData;
    }

    /** The slice as 16-bit little-endian bytes, or null when the message carries no audio. */
    public byte[] getBytePcmData() {
        if (pcmData == null || pcmData.getData() == null) {
            return null;
        }
        short[] samples = pcmData.getData();
        byte[] bytes = new byte[samples.length * 2];
        for (int i = 0; i < samples.length; i++) {
            bytes[i * 2] = (byte) (samples[i] & 0xff);
            bytes[i * 2 + 1] = (byte) ((samples[i] >> 8) & 0xff);
        }
        return bytes;
    }
}
