/*
 * Wraps one AAIClient built from a TAIConfig and forwards evaluation start, stop, cancel and
 * release calls to it. Starting picks one of two paths from the "rec_mode" entry in the config's
 * API params. A nonzero value sends the config's recorded audio bytes as a file evaluation. A
 * missing or zero value streams from the config's PCM data source in real time, with VAD settings
 * and an optional state listener. The params map is read again on every start, so changes made to
 * it between starts take effect.
 */
package com.tencent.cloud.soe;

import com.tencent.cloud.soe.entity.AAIClient;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.TAIConfig;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;
import com.tencent.cloud.soe.log.AAILogger;

public class TAIOralController {
    private static final String TAG = TAIOralController.class.getSimpleName();

    /**
     * Created once in the constructor, so every call on this controller reaches the same AAIClient
     * and its task manager.
     */
    private AAIClient client;

    private TAIConfig taiConfig;

    public TAIOralController(TAIConfig taiConfig) {
        this.taiConfig = taiConfig;

        // 创建 AAIClient
        this.client = new AAIClient(taiConfig);
    }

    /**
     * 取消语音评测
     *
     * @return 是否取消成功
     */
    public boolean cancelOralEvaluation() {
        AAILogger.debug(TAG, "soe cancelOralEvaluation");
        return client.cancelOralEvaluation();
    }

    public String getVersion() {
        return "v2.0.5_4979bff";
    }

    /**
     * 释放资源
     */
    public void release() {
        AAILogger.debug(TAG, "soe release");
        client.release();
    }

    /**
     * 开始语音评测
     *
     * @param listener 语音评测监听
     */
    public void startOralEvaluation(TAIListener listener) {
        // Passing null means a real-time evaluation runs without state callbacks; the file path
        // never uses this argument.
        startOralEvaluation(listener, null);
    }

    /**
     * 手动结束语音评测录音
     */
    public void stopOralEvaluation() {
        AAILogger.debug(TAG, "soe stopOralEvaluation");
        client.stopOralEvaluation();
    }

    /**
     * 开始语音评测
     *
     * @param listener 语音评测监听
     */
    public void startOralEvaluation(TAIListener listener, OralEvaluationStateListener oralEvaluationStateListener) {
        Object object = taiConfig.getApiParams().get("rec_mode");
        // The value must be an Integer: a Long or String stored under "rec_mode" makes this cast
        // throw ClassCastException. For example, 1 selects file mode, while 0 or no entry selects
        // real-time mode.
        if (object != null && (Integer) object != 0) {
            AAILogger.debug(TAG, "soe startOralEvaluation mode: file oral evaluation");
            // File mode sets only the recorded bytes, so the request's PCM source stays null and
            // the state listener is dropped.
            OralEvaluationRequest request = new OralEvaluationRequest.Builder()
                    .setRecordFileAudioData(taiConfig.getRecordAudioData())
                    .setApiParams(taiConfig.getApiParams())
                    .build();
            client.startRecordFileOralEvaluation(request, listener);
        } else {
            AAILogger.debug(TAG, "soe startOralEvaluation mode: real time oral evaluation");
            OralEvaluationRequest request = new OralEvaluationRequest.Builder()
                    .pcmAudioDataSource(taiConfig.getDataSource())
                    .setApiParams(taiConfig.getApiParams())
                    .build();
            // The whole config is passed along so AAIImpl can turn its VAD settings into an
            // OralEvaluationConfiguration.
            client.startOralEvaluation(request, listener, oralEvaluationStateListener, taiConfig);
        }
    }
}
