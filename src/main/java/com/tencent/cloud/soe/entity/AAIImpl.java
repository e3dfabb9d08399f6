/*
 * Builds the TaskManager that does the work from the config's credentials and timeouts, then
 * forwards each call to it. The connect timeout comes from the config; the read and write timeouts
 * come from ClientConfiguration. A real-time start first cancels any running evaluation, then
 * turns the config's VAD settings into an OralEvaluationConfiguration.
 */
package com.tencent.cloud.soe.entity;

import com.tencent.cloud.soe.auth.LocalCredentialProvider;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;
import com.tencent.cloud.soe.task.TaskManager;

public class AAIImpl {
    private final TaskManager taskManager;

    public AAIImpl(TAIConfig taiConfig) {
        UserInfo userInfo = new UserInfo(taiConfig.getAppID(), taiConfig.getSecretID(), taiConfig.getSecretKey(), taiConfig.getToken());
        HttpConfig httpConfig = new HttpConfig(taiConfig.getConnectTimeout(),
                ClientConfiguration.getOralEvaluationReadTimeout(), ClientConfiguration.getOralEvaluationWriteTimeout());
        taskManager = new TaskManager(userInfo, httpConfig, new LocalCredentialProvider(taiConfig.getSecretKey()));
    }

    public boolean cancelOralEvaluation() {
        return this.taskManager.cancelOralEvaluation();
    }


    public void release() {
        this.taskManager.release();
    }

    public void startOralEvaluation(OralEvaluationRequest oralEvaluationRequest, TAIListener listener,
                                    OralEvaluationStateListener oralEvaluationStateListener, TAIConfig taiConfig) {
        // Cancelling first keeps a new real-time evaluation from running alongside an earlier one;
        // whether anything was cancelled is ignored.
        cancelOralEvaluation();
        // Slice time and volume callback time are not set here, so they keep the builder defaults
        // of 40 and 80.
        OralEvaluationConfiguration oralEvaluationConfiguration = new OralEvaluationConfiguration.Builder()
                .setSilentDetectTimeOut(taiConfig.isEnableVAD())
                .setSilentDetectTimeOutAutoStop(taiConfig.isStopOnVadDetected())
                .vadInterval((int) taiConfig.getVadInterval())
                .setVadDBThreshold(taiConfig.getVadDBThreshold())
                .build();
        taskManager.startOralEvaluation(oralEvaluationRequest, listener, oralEvaluationStateListener, oralEvaluationConfiguration);
    }

    public void startRecordFileOralEvaluation(final OralEvaluationRequest mAudioRequest,
                                              final TAIListener listener) {
        // Unlike the real-time path, this does not cancel a running evaluation first.
        this.taskManager.startRecordFileOralEvaluation(mAudioRequest, listener);
    }


    public boolean stopOralEvaluation() {
        return this.taskManager.stopOralEvaluation();
    }
}
