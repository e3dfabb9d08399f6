// Stand-in for com.tencent.cloud.soe.audio.data.TAIDataSource of the Tencent Cloud SOE SDK
// (not served by any registry): the microphone data source, written over android.media.AudioRecord.
package com.tencent.cloud.soe.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.ClientExceptionType;

/** Records 16 kHz mono 16-bit PCM from the microphone. */
public class TAIDataSource implements TAIPcmDataSource {
    private static final int SAMPLE_RATE = 16000;
    private final boolean callbackAudioData;
    private AudioRecord audioRecord;

    /** @param callbackAudioData whether recorded samples are also handed to the state listener */
    public TAIDataSource(boolean callbackAudioData) {
        this.callbackAudioData = callbackAudioData;
    }

    @Override
    public void start() throws ClientException {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, SAMPLE_RATE * 2));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            stop();
            throw new ClientException(ClientExceptionType.UNKNOWN_ERROR, "audio record start failed: " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        if (audioRecord != null) {
            try {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
            } catch (IllegalStateException ignored) {
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public int read(short[] data, int length) {
        AudioRecord record = audioRecord;
        if (record == null) {
            return -1;
        }
        int count = record.read(data, 0, length);
        return count < 0 ? -1 : count;
    }

    @Override
    public boolean isCallbackAudioData() {
        return callbackAudioData;
    }
}
