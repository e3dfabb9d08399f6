/*
 * Holds the settings for one real-time evaluation: volume callback spacing, slice length, VAD
 * threshold and interval, and the silence detection and auto-stop flags. Instances come only from
 * Builder, which supplies defaults and clamps some values. After building, setters can still
 * change slice time and the auto-stop flag.
 */
package com.tencent.cloud.soe.entity;

public class OralEvaluationConfiguration {
    private int minVolumeCallbackTime;
    /**
     * Kept between 40 and 5000 and a multiple of 20 by both the setter and the builder.
     */
    private int sliceTime;
    private int vadDBThreshold;
    private int vadInterval;
    private boolean silentDetectTimeOut;
    private boolean silentDetectTimeOutAutoStop;

    public int getMinVolumeCallbackTime() {
        return this.minVolumeCallbackTime;
    }

    public int getVadInterval() {
        return vadInterval;
    }


    public boolean getSilentDetectTimeOut() {
        return silentDetectTimeOut;
    }

    public int getSliceTime() {
        return sliceTime;
    }

    public int getVadDBThreshold() {
        return vadDBThreshold;
    }

    public boolean isSilentDetectTimeOutAutoStop() {
        return silentDetectTimeOutAutoStop;
    }


    public void setSilentDetectTimeOutAutoStop(boolean silentDetectTimeOutAutoStop) {
        this.silentDetectTimeOutAutoStop = silentDetectTimeOutAutoStop;
    }

    public void setSliceTime(int sliceTime) {
        // Clamping to 40..5000 happens before rounding down to a multiple of 20, so the result
        // stays in range. For example, 55 becomes 40, 4999 becomes 4980, 30 becomes 40 and 6000
        // becomes 5000.
        if (sliceTime < 40) {
            sliceTime = 40;
        }

        if (sliceTime > 5000) {
            sliceTime = 5000;
        }
        this.sliceTime = (sliceTime / 20) * 20;
    }

    /**
     * Values are stored unchecked, since the builder methods have already applied their limits.
     */
    private OralEvaluationConfiguration(int minVolumeCallbackTime, int sliceTime, int vadDBThreshold, int vadInterval,
                                        boolean silentDetectTimeOut, boolean silentDetectTimeOutAutoStop) {
        this.minVolumeCallbackTime = minVolumeCallbackTime;
        this.sliceTime = sliceTime;
        this.silentDetectTimeOut = silentDetectTimeOut;
        this.vadDBThreshold = vadDBThreshold;
        this.vadInterval = vadInterval;
        this.silentDetectTimeOutAutoStop = silentDetectTimeOutAutoStop;
    }


    public static class Builder {
        /**
         * These defaults apply to any value whose builder method is not called, and both flags
         * start on.
         */
        int minVolumeCallbackTime = 80;
        int sliceTime = 40;
        int vadDBThreshold = 20;
        int vadInterval = 3000;
        boolean silentDetectTimeOut = true;
        boolean silentDetectTimeOutAutoStop = true;

        public OralEvaluationConfiguration build() {
            return new OralEvaluationConfiguration(minVolumeCallbackTime, sliceTime, vadDBThreshold, vadInterval,
                    silentDetectTimeOut, silentDetectTimeOutAutoStop);
        }

        public Builder minVolumeCallbackTime(int minVolumeCallbackTime) {
            // Values below 40 are raised to 40. For example, 10 becomes 40, while 120 stays 120.
            this.minVolumeCallbackTime = Math.max(minVolumeCallbackTime, 40);
            return this;
        }

        public Builder setSilentDetectTimeOut(boolean silentDetectTimeOut) {
            this.silentDetectTimeOut = silentDetectTimeOut;
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean setSilentDetectTimeOutAutoStop) {
            this.silentDetectTimeOutAutoStop = setSilentDetectTimeOutAutoStop;
            return this;
        }

        /**
         * The threshold has no range check; any int is stored.
         */
        public Builder setVadDBThreshold(int vadDBThreshold) {
            this.vadDBThreshold = vadDBThreshold;
            return this;
        }

        public Builder sliceTime(int sliceTime) {
            if (sliceTime < 40) {
                sliceTime = 40;
            }

            if (sliceTime > 5000) {
                sliceTime = 5000;
            }
            // Same clamping and rounding as setSliceTime.
            this.sliceTime = (sliceTime / 20) * 20;
            return this;
        }

        public Builder vadInterval(int vadInterval) {
            // Values below 2000 are raised to 2000. For example, 1500 becomes 2000, while 2500 is
            // kept.
            if (vadInterval < 2000) {
                this.vadInterval = 2000;
            } else {
                this.vadInterval = vadInterval;
            }
            return this;
        }
    }
}
