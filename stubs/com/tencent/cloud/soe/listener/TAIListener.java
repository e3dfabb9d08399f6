// Stand-in for com.tencent.cloud.soe.listener.TAIListener of the Tencent Cloud SOE (oral evaluation) SDK,
// which no registry serves; written from its callers in com.tencent.cloud.soe.task and the app.
package com.tencent.cloud.soe.listener;

import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;

/** Result callbacks of one evaluation: raw server text, final result, errors, VAD and volume. */
public interface TAIListener {
    void onMessage(String message);

    void onFinish(String result);

    void onError(OralEvaluationRequest request, ClientException clientException, ServerException serverException, String response);

    void onVad();

    void onVolumeDb(float volumeDb);
}
