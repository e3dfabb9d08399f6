/*
 * Bundles one evaluation request: API params copied into the request's own sorted map, either a
 * PCM data source or recorded file bytes, a random request id, and a timestamp. The timestamp is
 * set in whole seconds at build time and can be refreshed later. Builder collects the parts, and
 * the private constructor does the copying.
 */
package com.tencent.cloud.soe.entity;

import com.tencent.cloud.soe.audio.data.TAIPcmDataSource;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class OralEvaluationRequest {
    /**
     * A copy of the builder's map taken at build time, so later changes to the caller's map do not
     * reach it. getApiParams returns this map itself, so changes made through it do.
     */
    private final Map<String, Object> apiParams = new TreeMap<>();
    private final TAIPcmDataSource pcmAudioDataSource;
    private final byte[] recordFileAudioData;
    /**
     * Hashing a UUID folds 128 bits into 32, so two distinct requests can end up with the same id.
     */
    private final int requestId;
    private long timestamp;

    public Object getApiParam(String key) {
        return this.apiParams.get(key);
    }


    public Map<String, Object> getApiParams() {
        return apiParams;
    }

    public TAIPcmDataSource getPcmAudioDataSource() {
        return pcmAudioDataSource;
    }

    public byte[] getRecordFileAudioData() {
        return recordFileAudioData;
    }

    public int getRequestId() {
        return requestId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void updateTimestamp() {
        // Integer division drops the milliseconds. For example, 1234567 ms becomes 1234 seconds.
        timestamp = System.currentTimeMillis() / 1000;

    }

    private OralEvaluationRequest(Map<String, Object> apiParams, TAIPcmDataSource pcmAudioDataSource, byte[] recordFileAudioData) {
        // A null map, or a map holding a null key, makes this throw NullPointerException, because
        // TreeMap with natural ordering rejects null keys.
        this.apiParams.putAll(apiParams);
        this.timestamp = System.currentTimeMillis() / 1000;
        this.pcmAudioDataSource = pcmAudioDataSource;
        // The array is kept by reference, so later writes to the caller's array show up here.
        this.recordFileAudioData = recordFileAudioData;
        this.requestId = UUID.randomUUID().hashCode();
    }


    public static class Builder {
        private Map<String, Object> apiParams = new TreeMap<>();
        TAIPcmDataSource pcmAudioDataSource;
        byte[] recordFileAudioData;


        public OralEvaluationRequest build() {
            return new OralEvaluationRequest(apiParams, pcmAudioDataSource, recordFileAudioData);
        }

        public Builder pcmAudioDataSource(TAIPcmDataSource dataSource) {
            this.pcmAudioDataSource = dataSource;
            return this;
        }

        public Builder setApiParams(Map<String, Object> apiParams) {
            // Only the reference is kept here; the copy is made in the constructor.
            this.apiParams = apiParams;
            return this;
        }

        public Builder setRecordFileAudioData(byte[] recordFileAudioData) {
            this.recordFileAudioData = recordFileAudioData;
            return this;
        }
    }
}
