/*
 * Records 16 kHz mono 16-bit PCM audio for one Sentence into a raw .pcm file on a background
 * thread. startRecord builds and checks an AudioRecord, sets the shared isRecording flag and the
 * start time, then startRecording spawns a thread that prepares the file, copies buffers into it
 * while the flag is set, and reports the elapsed time through RecordListener. stopRecord only
 * clears the flag; the worker notices it after its current read, stops and releases the recorder
 * and calls onFinish. The flag is the only link between caller and worker, and startRecord throws
 * while it is still set.
 */
package com.alvimex.book.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.alvimex.book.bean.Sentence;
import com.alvimex.book.utils.common.BookUtils;
import com.alvimex.book.utils.common.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecordUtils2 {
    private static final String TAG = RecordUtils2.class.getSimpleName();
    int sampleRate = 16000;
    int channel = AudioFormat.CHANNEL_IN_MONO;
    int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Minimum buffer in bytes for the settings above; getMinBufferSize returns a negative error
     * code when they are unsupported, and the constructor replaces that with 0.
     */
    int bufferSize;
    AtomicBoolean isRecording = new AtomicBoolean(false);
    private AudioRecord audioRecord;
    private Sentence sentence;
    /**
     * Written on the caller thread in startRecord and read on the worker thread to compute the
     * duration, hence volatile.
     */
    private volatile long startTime;

    public RecordUtils2(Sentence sentence) {
        this.sentence = sentence;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, audioFormat);

        if (bufferSize < 0) {
            bufferSize = 0;
            LogUtils.e(TAG, "AudioRecord.getMinBufferSize error");
        }
    }

    public void startRecord(RecordListener listener) {
        // Guards against a second recording on the same instance; the flag stays true until
        // stopRecord or an IOException clears it.
        if (isRecording.get())
            throw new RuntimeException("AudioRecord multi start");

        // Only on Android 10 (API 29) is the voice-communication source used; every other API
        // level records from the plain microphone source.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRate, channel, audioFormat, bufferSize);
        } else {
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, audioFormat, bufferSize);
        }

        // A failed init releases the native recorder and throws before the flag is set, so
        // startRecord can be called again.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new RuntimeException("AudioRecord init failed");
        }

        if (!isRecording.get() && audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            isRecording.set(true);
            // Set before the thread starts, so the reported duration includes file setup time as
            // well as recording time.
            startTime = System.currentTimeMillis();
            startRecording(audioRecord, bufferSize, isRecording, listener);
            return;
        }
        throw new RuntimeException("AudioRecord start failed");
    }

    private void startRecording(AudioRecord audioRecord, int bufferSizeInBytes, AtomicBoolean isRecording, RecordListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The folder is keyed by book id and page number and the file is named after the
                // sentence id, so recording the same sentence again targets the same file.
                String parentPath = BookUtils.getRecordParentFile(sentence.getBookId(), sentence.getPageNo());
                String fileName = sentence.getSentenceId() + ".pcm";

                File parentFile = new File(parentPath);
                // mkdirs and createNewFile failures are only logged; a real problem then surfaces
                // as an IOException from FileOutputStream below, which goes to onError.
                if (!parentFile.exists()) {
                    boolean isSuccess = parentFile.mkdirs();
                    if (isSuccess) {
                        LogUtils.e(TAG, "创建文件夹成功");
                    } else {
                        LogUtils.e(TAG, "创建文件夹失败");
                    }
                }
                File file = new File(parentFile, fileName);
                if (!file.exists()) {
                    try {
                        boolean isSuccess = file.createNewFile();
                        if (isSuccess) {
                            LogUtils.e(TAG, "创建文件成功");
                        } else {
                            LogUtils.e(TAG, "创建文件失败");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, e.toString());
                    }
                }

                // FileOutputStream without append truncates the file, so an earlier take of this
                // sentence is replaced, and try-with-resources closes it on every exit.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] data = new byte[bufferSizeInBytes];

                    audioRecord.startRecording();
                    while (isRecording.get()) {
                        // read blocks until up to bufferSizeInBytes bytes arrive and returns how
                        // many were filled; only that count is written, and a negative value is an
                        // AudioRecord error code.
                        int length = audioRecord.read(data, 0, bufferSizeInBytes);
                        if (length < 0) {
                            throw new IllegalStateException("AudioRecord read failed: " + length);
                        }
                        fos.write(data, 0, length);
                    }

                    audioRecord.stop();
                    audioRecord.release();

                    // Elapsed wall-clock milliseconds: startTime 10,000 and now 13,500 give 3,500
                    // passed to onFinish.
                    long duration = System.currentTimeMillis() - startTime;
                    if (listener != null) {
                        listener.onFinish(duration);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Clears the flag so the instance can start again after an open or write
                    // failure.
                    isRecording.set(false);
                    if (listener != null) {
                        listener.onError(e);
                    }
                } finally {
                    audioRecord.release();
                }
            }
        }).start();
    }

    public void stopRecord() {
        // Returns at once; the worker finishes its current read, stops, and then calls the
        // listener from its own thread.
        isRecording.set(false);
    }

    /**
     * Both callbacks run on the recording thread, not on the thread that called startRecord.
     */
    public interface RecordListener {
        void onFinish(long time);

        void onError(IOException e);
    }
}
