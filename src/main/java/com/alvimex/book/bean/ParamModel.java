/*
 * Holds a version number and a nested SpeechEvaluationConfig of four strings, all exposed through
 * getters only.
 */
package com.alvimex.book.bean;

/**
 * Book parameters (v2/book/param): content version and the speech scoring credentials.
 */
public class ParamModel {
    private int version;
    /**
     * Neither field has a setter, so a new instance reports version 0 and a null soeConfig;
     * callers of getSoeConfig must handle null.
     */
    private SpeechEvaluationConfig soeConfig;

    public static class SpeechEvaluationConfig {
        private String appId;
        private String secretId;
        private String secretKey;
        private String key;

        public String getAppId() {
            return appId;
        }

        public String getSecretId() {
            return secretId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getKey() {
            return key;
        }
    }

    public int getVersion() {
        return version;
    }

    public SpeechEvaluationConfig getSoeConfig() {
        return soeConfig;
    }
}
