// Stand-in for com.tencent.cloud.soe.task.OralEvaluationer of the Tencent Cloud SOE SDK
// (not served by any registry): the recorder loop, written from its callers TaskManager and
// OralEvaluationTask.
package com.tencent.cloud.soe.task;

import com.tencent.cloud.soe.audio.data.TAIPcmDataSource;
import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.ClientExceptionType;
import com.tencent.cloud.soe.listener.OralEvaluationBufferListener;
import com.tencent.cloud.soe.listener.OralEvaluationListener;
import com.tencent.cloud.soe.log.AAILogger;

import java.util.Arrays;

/**
 * Reads 16 kHz PCM from the data source on its own thread, cuts it into slices of sliceTime ms for
 * the buffer listener, reports the volume every minVolumeCallbackTime ms and, when silence
 * detection is on, a VAD event after vadInterval ms below vadDBThreshold dB.
 */
public class OralEvaluationer {
    private static final String TAG = OralEvaluationer.class.getSimpleName();
    private static final int SAMPLES_PER_MS = 16;

    private final TAIPcmDataSource dataSource;
    private final int minVolumeCallbackTime;
    private final int sliceTime;
    private final boolean silentDetectTimeOut;
    private final boolean silentDetectTimeOutAutoStop;
    private final int vadDBThreshold;
    private final int vadInterval;

    private OralEvaluationListener listener;
    private OralEvaluationBufferListener bufferListener;
    private volatile boolean stopped = true;

    private OralEvaluationer(Builder b) {
        dataSource = b.dataSource;
        minVolumeCallbackTime = b.minVolumeCallbackTime;
        sliceTime = b.sliceTime;
        silentDetectTimeOut = b.silentDetectTimeOut;
        silentDetectTimeOutAutoStop = b.silentDetectTimeOutAutoStop;
        vadDBThreshold = b.vadDBThreshold;
        vadInterval = b.vadInterval;
    }

    public boolean isSilentDetectTimeOutAutoStop() {
        return silentDetectTimeOutAutoStop;
    }

    public void setOralEvaluationListener(OralEvaluationListener listener) {
        this.listener = listener;
    }

    public void setOralEvaluationBufferListener(OralEvaluationBufferListener bufferListener) {
        this.bufferListener = bufferListener;
    }

    /** Starts the data source (its failure is thrown) and then the reading thread. */
    public void start() throws ClientException {
        if (dataSource == null) {
            throw new ClientException(ClientExceptionType.AUDIO_SOURCE_DATA_NULL);
        }
        dataSource.start();
        stopped = false;
        if (listener != null) {
            listener.onStart();
        }
        new Thread(this::recordLoop, "OralEvaluationer").start();
    }

    /** Ends reading; the loop sends the last partial slice and reports onFinish once. */
    public void stop() {
        stopped = true;
    }

    private void recordLoop() {
        short[] readBuffer = new short[20 * SAMPLES_PER_MS];
        short[] slice = new short[Math.max(sliceTime, 20) * SAMPLES_PER_MS];
        int sliceFill = 0;
        int volumeSamples = minVolumeCallbackTime * SAMPLES_PER_MS;
        int volumeCount = 0;
        double volumeSum = 0;
        int silentSamples = 0;
        boolean vadReported = false;
        try {
            while (!stopped) {
                int read = dataSource.read(readBuffer, readBuffer.length);
                if (read < 0) {
                    break;
                }
                if (read == 0) {
                    continue;
                }
                OralEvaluationListener l = listener;
                if (l != null && dataSource.isCallbackAudioData()) {
                    l.audioDatas(Arrays.copyOf(readBuffer, read), read);
                }
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    sum += (double) readBuffer[i] * readBuffer[i];
                }
                volumeSum += sum;
                volumeCount += read;
                if (volumeCount >= volumeSamples) {
                    float db = toDb(volumeSum / volumeCount);
                    if (l != null) {
                        l.onVoiceDb(db);
                    }
                    if (silentDetectTimeOut && !vadReported) {
                        silentSamples = db < vadDBThreshold ? silentSamples + volumeCount : 0;
                        if (silentSamples >= vadInterval * SAMPLES_PER_MS) {
                            vadReported = true;
                            if (l != null) {
                                l.onVad();
                            }
                        }
                    }
                    volumeSum = 0;
                    volumeCount = 0;
                }
                int offset = 0;
                while (offset < read) {
                    int n = Math.min(read - offset, slice.length - sliceFill);
                    System.arraycopy(readBuffer, offset, slice, sliceFill, n);
                    sliceFill += n;
                    offset += n;
                    if (sliceFill == slice.length) {
                        deliver(slice, sliceFill);
                        sliceFill = 0;
                    }
                }
            }
            if (sliceFill > 0) {
                deliver(slice, sliceFill);
            }
        } catch (RuntimeException e) {
            AAILogger.error(TAG, "record loop failed: " + e);
            if (listener != null) {
                listener.onError(new ClientException(ClientExceptionType.UNKNOWN_ERROR, e.toString()));
            }
        } finally {
            stopped = true;
            dataSource.stop();
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    private void deliver(short[] slice, int length) {
        OralEvaluationBufferListener b = bufferListener;
        if (b != null) {
            b.onSliceComplete(new AudioPcmData(Arrays.copyOf(slice, length)));
        }
    }

    /** Mean square of 16-bit samples to dB (10 * log10), 0 for silence. */
    private static float toDb(double meanSquare) {
        return meanSquare < 1 ? 0f : (float) (10 * Math.log10(meanSquare));
    }

    public static class Builder {
        private TAIPcmDataSource dataSource;
        private int minVolumeCallbackTime = 80;
        private int sliceTime = 40;
        private boolean silentDetectTimeOut = true;
        private boolean silentDetectTimeOutAutoStop = true;
        private int vadDBThreshold = 20;
        private int vadInterval = 3000;

        public Builder minVolumeCallbackTime(int minVolumeCallbackTime) {
            this.minVolumeCallbackTime = Math.max(minVolumeCallbackTime, 20);
            return this;
        }

        public Builder silentDetectTimeOut(boolean silentDetectTimeOut) {
            this.silentDetectTimeOut = silentDetectTimeOut;
            return this;
        }

        public Builder sliceTime(int sliceTime) {
            this.sliceTime = sliceTime;
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean autoStop) {
            this.silentDetectTimeOutAutoStop = autoStop;
            return this;
        }

        public Builder setVadDBThreshold(int vadDBThreshold) {
            this.vadDBThreshold = vadDBThreshold;
            return this;
        }

        public Builder setVadInerval(int vadInterval) {
            this.vadInterval = vadInterval;
            return this;
        }

        public Builder pcmAudioDataSource(TAIPcmDataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public OralEvaluationer build() {
            return new OralEvaluationer(this);
        }
    }
}
