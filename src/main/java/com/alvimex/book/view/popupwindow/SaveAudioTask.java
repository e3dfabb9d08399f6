/*
 * Writes one audio buffer to the recording listener's PCM stream. The stream field is read when
 * run executes on the executor, after the queued task that opened it.
 */
package com.alvimex.book.view.popupwindow;

import com.tencent.cloud.soe.audio.utils.WavCache;

class SaveAudioTask implements Runnable {
    final RecordingStateListener recordingListener;
    final short[] pcmData;
    final int length;

    SaveAudioTask(RecordingStateListener listener,
                  short[] data, int size) {
        this.recordingListener = listener;
        this.pcmData = data;
        this.length = size;
    }

    @Override
    public void run() {
        WavCache.savePcmData(recordingListener.pcmStream, pcmData, length);
    }
}
