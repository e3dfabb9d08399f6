/*
 * Records 16 kHz mono 16-bit PCM from the microphone into a file for one sentence, on a background
 * thread. start builds a fresh AudioRecord, sets the shared recording flag and hands off to
 * recordToFile. The worker thread reads buffers into the file until stop clears that flag. It then
 * stops and releases the recorder, clears the flag and reports the elapsed milliseconds through
 * RecordCallback on the worker thread. The flag makes a second start throw while a recording is
 * still running.
 */
package com.alvimex.book.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.utils.common.AppFileUtils;
import com.alvimex.book.utils.common.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecorder2 {
    private static final String TAG = "k";

    int sampleRate = 16000;
    int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum buffer size in bytes from getMinBufferSize; it also sizes each read in the worker
     * loop. At 16000 samples × 2 bytes, audio arrives at 32000 bytes per second.
     */
    int bufferSize;
    private volatile long startTime;
    private AudioRecord audioRecord;
    /**
     * True from start until the worker ends or stop is called; the worker thread checks it before
     * each read.
     */
    AtomicBoolean recording = new AtomicBoolean(false);

    private Sentence sentence;

    public AudioRecorder2(Sentence sentence){
        this.sentence = sentence;
        this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        // getMinBufferSize returns a negative error code when the rate, channel and format
        // combination is not supported; that code is clamped to 0 and logged.
        if (bufferSize < 0) {
            bufferSize = 0;
            Logger.error(TAG, "AudioRecord.getMinBufferSize error");
        }
    }

    private void recordToFile(AudioRecord record, int bufferSize, AtomicBoolean recording, RecordCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is named after the sentence id inside the record directory for its book
                // and page. The stream below is opened without append, so recording the same
                // sentence again overwrites the old audio.
                String filePath = AppFileUtils.getRecordDir(sentence.getBookId(), sentence.getPageNo());
                String fileName = sentence.getSentenceId() + ".pcm";
                File fileDir = new File(filePath);
                // The results of mkdirs and createNewFile are only logged. If the directory still
                // cannot be made, opening the stream throws an IOException that is printed;
                // nothing is recorded and the callback is not called.
                if (!fileDir.exists()){
                    if (fileDir.mkdirs()) {
                        Logger.error(TAG, "创建文件夹成功");
                    } else {
                        Logger.error(TAG, "创建文件夹失败");
                    }
                }

                File file = new File(fileDir, fileName);
                if (!file.exists()) {
                    try {
                        if (file.createNewFile()) {
                            Logger.error(TAG, "创建文件成功");
                        } else {
                            Logger.error(TAG, "创建文件失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.error(TAG, e.toString());
                    }
                }

                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] data = new byte[bufferSize];
                    record.startRecording();
                    while (recording.get()) {
                        // read blocks until up to data.length bytes arrive, and only the count
                        // returned is written. A negative count is an AudioRecord error code; the
                        // exception skips the callback but still runs the finally block.
                        int read = record.read(data, 0, data.length);
                        if (read >= 0) {
                            fos.write(data, 0, read);
                        } else {
                            throw new IllegalStateException(("AudioRecord read failed: " + read));
                        }
                    }
                    record.stop();
                    record.release();
                    // Measured from start, so it includes thread start-up and the final read,
                    // stop and release.
                    long duration = System.currentTimeMillis() - startTime;
                    // A null callback is allowed; the duration is then dropped.
                    if (callback != null) {
                        callback.onRecordFinished(duration);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // release() also stops the recording and is safe after an earlier release.
                    record.release();
                    // Clearing the flag here lets start be called again after any ending,
                    // including an error.
                    recording.set(false);
                }
            }
        }).start();
    }

    public void start(RecordCallback callback) {
        if (recording.get()) {
            throw new RuntimeException("AudioRecord multi start");
        }
        // On Android 10 (API level Q) the recorder uses the VOICE_COMMUNICATION source; on every
        // other version it uses MIC.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channelConfig, audioFormat, bufferSize);
        } else {
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, bufferSize);
        }
        // A recorder that failed to initialise is released before throwing, so its native
        // resources are not kept.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new RuntimeException("AudioRecord init failed");
        }
        if (recording.get() || audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new RuntimeException("AudioRecord start failed");
        }

        // The flag is set before the thread starts so that a second start throws at once.
        // startTime is set before the thread can read it for the duration.
        recording.set(true);
        startTime = System.currentTimeMillis();
        recordToFile(audioRecord, bufferSize, recording, callback);
    }

    public void stop(){
        // Only clears the flag. The worker sees it once its current read returns, then stops the
        // recorder, releases it and calls back on its own thread.
        recording.set(false);
    }

    public interface RecordCallback{
        void onRecordFinished(long duration);
    }
}
