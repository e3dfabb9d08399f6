/*
 * Thin front over AAIImpl that also looks up the server clock when the first client is built. The
 * offset between server and device time, in seconds, is kept in the shared
 * QCloudServiceTimeManager singleton, where -1 marks that no lookup has been made yet. The
 * evaluation methods delegate straight to AAIImpl and return its results.
 */
package com.tencent.cloud.soe.entity;

import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;
import com.tencent.cloud.soe.log.AAILogger;
import com.tencent.cloud.soe.task.net.networktime.QCloudServiceTimeClient;
import com.tencent.cloud.soe.task.net.networktime.QCloudServiceTimeListener;
import com.tencent.cloud.soe.task.net.networktime.QCloudServiceTimeManager;

public class AAIClient {
    private static final String TAG = AAIClient.class.getSimpleName();
    private final AAIImpl aaiImpl;

    public AAIClient(TAIConfig taiConfig) {
        this.aaiImpl = new AAIImpl(taiConfig);
        initServiceTime();
    }


    private void initServiceTime() {
        // Only the first client to find -1 sends the request; later clients reuse the stored
        // offset.
        if (QCloudServiceTimeManager.getInstance().getDiffTime() == -1) {
            // Setting 0 before the request means later clients skip the lookup, and an offset of 0
            // is in effect until an answer is recorded.
            QCloudServiceTimeManager.getInstance().setDiffTime(0);
            QCloudServiceTimeClient qCloudServiceTimeClient = new QCloudServiceTimeClient();
            qCloudServiceTimeClient.setServiceTimeListener(new QCloudServiceTimeListener() {
                @Override
                public void onServiceTime(long seconds) {
                    long diff = 0;
                    // A reply of 0 seconds is treated as no answer, so the offset stays 0.
                    // Example: server 1000 and device 990 give diff = 10, meaning the device clock
                    // is 10 seconds behind.
                    if (seconds != 0) {
                        diff = seconds - (System.currentTimeMillis() / 1000);
                        AAILogger.debug(TAG, "onServiceTime: diffTime=" + diff);
                    }
                    // 系统时间比服务器时间快 or 慢 XX seconds
                    QCloudServiceTimeManager.getInstance().setDiffTime(diff);
                }
            });
            // The listener is attached before this call so that whatever result it reports is
            // stored in the singleton.
            qCloudServiceTimeClient.requestServiceTime();
        }
    }

    public boolean cancelOralEvaluation() {
        return aaiImpl.cancelOralEvaluation();
    }


    public void release() {
        aaiImpl.release();
    }


    public void startOralEvaluation(OralEvaluationRequest audioRecognizeRequest, TAIListener listener,
                                    OralEvaluationStateListener audioRecognizeStateListener, TAIConfig taiConfig) {
        aaiImpl.startOralEvaluation(audioRecognizeRequest, listener, audioRecognizeStateListener, taiConfig);
    }

    public void startRecordFileOralEvaluation(final OralEvaluationRequest mAudioRequest,
                                              final TAIListener listener) {
        aaiImpl.startRecordFileOralEvaluation(mAudioRequest, listener);
    }

    public boolean stopOralEvaluation() {
        return aaiImpl.stopOralEvaluation();
    }
}
