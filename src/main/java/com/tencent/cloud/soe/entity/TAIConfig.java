/*
 * Holds everything needed to start an evaluation: credentials, connect timeout, VAD flags and
 * limits, API params, and the audio input. The input is either a PCM source for real-time mode or
 * recorded bytes for file mode. Builder sets defaults, and all fields are final. The params map
 * and the audio array are kept by reference, so changes the caller makes after build stay visible.
 * Which audio field is used depends on "rec_mode" in the params, as read by TAIOralController.
 */
package com.tencent.cloud.soe.entity;

import com.tencent.cloud.soe.audio.data.TAIPcmDataSource;

import java.util.Map;
import java.util.TreeMap;

public class TAIConfig {
    private final Map<String, Object> apiParams;// 语音评测相关参数
    private final int appID;// 在腾讯云申请的 appId
    private final int connectTimeout;// 连接超时时间
    private final TAIPcmDataSource dataSource;// 音频流数据源
    private final boolean enableVAD;// 是否开启 VAD 检测
    private final byte[] recordAudioData; // 用于录音文件评测的录音文件
    private final String secretID;// 在腾讯云申请的 secretID
    private final String secretKey;// 在腾讯云申请的 secretKey
    private final String token; // token
    private final int vadDBThreshold; // VAD 音量阈值
    private final long vadInterval; // VAD 超时时间
    private final boolean stopOnVadDetected; //是否结束录音&评测

    /**
     * Returns the builder's map itself, not a copy. TAIOralController reads "rec_mode" from it,
     * and each request copies it.
     */
    public Map<String, Object> getApiParams() {
        return apiParams;
    }

    public int getAppID() {
        return appID;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public TAIPcmDataSource getDataSource() {
        return dataSource;
    }

    public byte[] getRecordAudioData() {
        return recordAudioData;
    }

    public String getSecretID() {
        return secretID;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    public int getVadDBThreshold() {
        return vadDBThreshold;
    }

    public long getVadInterval() {
        return vadInterval;
    }

    public boolean isEnableVAD() {
        return enableVAD;
    }

    public boolean isStopOnVadDetected() {
        return stopOnVadDetected;
    }

    /**
     * Fields are copied as they stand, so configs built from the same builder share one params map
     * instance.
     */
    private TAIConfig(Builder builder) {
        appID = builder.appID;
        secretID = builder.secretID;
        secretKey = builder.secretKey;
        token = builder.token;
        enableVAD = builder.enableVAD;
        vadInterval = builder.vadInterval;
        vadDBThreshold = builder.vadDBThreshold;
        stopOnVadDetected = builder.stopOnVadDetected;
        apiParams = builder.apiParams;
        dataSource = builder.dataSource;
        connectTimeout = builder.connectTimeout;
        recordAudioData = builder.recordAudioData;
    }


    public static class Builder {
        private int appID;
        private String secretID;
        private String secretKey;
        private String token;
        /**
         * VAD is off by default while auto-stop defaults to on; auto-stop is passed on to the
         * evaluation configuration whether or not VAD is on.
         */
        private boolean enableVAD = false;
        private long vadInterval = 3000L;
        private int vadDBThreshold = 20;
        private boolean stopOnVadDetected = true;
        private int connectTimeout = 3000; // 默认值
        private TAIPcmDataSource dataSource;
        /**
         * This default map has no "rec_mode" entry, so real-time mode is used unless the caller
         * adds one.
         */
        private Map<String, Object> apiParams = new TreeMap<String, Object>();
        private byte[] recordAudioData = null;


        /**
         * Null is accepted here, but a later start then fails with NullPointerException when the
         * controller reads "rec_mode".
         */
        public Builder apiParams(Map<String, Object> apiParams) {
            this.apiParams = apiParams;
            return this;
        }

        public Builder appID(int appID) {
            this.appID = appID;
            return this;
        }

        public TAIConfig build() {
            return new TAIConfig(this);
        }


        /**
         * No range check; the value is passed unchanged to HttpConfig.
         */
        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Used only when "rec_mode" is missing or 0.
         */
        public Builder dataSource(TAIPcmDataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        /**
         * Becomes the silent-detect flag of OralEvaluationConfiguration.
         */
        public Builder enableVAD(boolean enableVAD) {
            this.enableVAD = enableVAD;
            return this;
        }

        /**
         * Used only when "rec_mode" is a nonzero Integer.
         */
        public Builder recordAudioData(byte[] recordAudioData) {
            this.recordAudioData = recordAudioData;
            return this;
        }

        public Builder secretID(String secretID) {
            this.secretID = secretID;
            return this;
        }

        public Builder secretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }


        /**
         * Becomes the silent-detect auto-stop flag of OralEvaluationConfiguration.
         */
        public Builder stopOnVadDetected(boolean stopOnVadDetected) {
            this.stopOnVadDetected = stopOnVadDetected;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        /**
         * There is no range check here or in OralEvaluationConfiguration, so any int goes through.
         */
        public Builder vadDBThreshold(int vadDBThreshold) {
            this.vadDBThreshold = vadDBThreshold;
            return this;
        }


        /**
         * Stored as a long but narrowed to int in AAIImpl, then raised to at least 2000 by the
         * configuration builder.
         */
        public Builder vadInterval(long vadInterval) {
            this.vadInterval = vadInterval;
            return this;
        }
    }
}
