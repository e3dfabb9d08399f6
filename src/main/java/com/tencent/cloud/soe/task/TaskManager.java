/*
 * Runs oral evaluation jobs for one caller. Each start method builds a task from the request, the
 * stored user info, the shared HTTP client and the credential provider, then submits it to a
 * single-thread executor, so submitted tasks run one after another. The newest task of each kind
 * is kept in a field so that stop, cancel and release can reach it under this object's lock. One
 * OkHttpClient is shared by all instances through a static field guarded by the class lock. The
 * constructor raises an instance count and release lowers it; when the count falls below one, the
 * shared client is dropped and the next instance builds a new one.
 */
package com.tencent.cloud.soe.task;

import com.tencent.cloud.soe.audio.data.TAIPcmDataSource;
import com.tencent.cloud.soe.auth.AbsCredentialProvider;
import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.ClientExceptionType;
import com.tencent.cloud.soe.entity.HttpConfig;
import com.tencent.cloud.soe.entity.OralEvaluationConfiguration;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.UserInfo;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

/**
 * 语音任务管理类
 */
public final class TaskManager {

    private static final String    TAG = TaskManager.class.getName();
    /**
     * Shared by every instance. It is replaced only under the class lock, in getOkHttpClient and
     * release; the start methods read it without a lock.
     */
    private static volatile OkHttpClient okHttpClient = null;
    /**
     * Number of instances built and not yet released. release clears the shared client once this
     * drops below one.
     */
    private static volatile int OkHttpClientCount = 0;

    private UserInfo  userInfo;
    private HttpConfig httpConfig;
    private final AbsCredentialProvider credentialProvider;

    /**
     * Single thread, so a task submitted while another runs waits in the queue.
     */
    private final ExecutorService taskExecutors;
    /**
     * Newest live-audio task, or null after stop, cancel or release; package-private.
     */
    OralEvaluationTask oralEvaluationTask;
    RecordFileOralEvaluationTask recordFileOralEvaluationTask;
    /**
     * Last listener given to either start method. cancelOralEvaluation reports through it even
     * when no task is held.
     */
    private TAIListener taiListener;

    public TaskManager(UserInfo userInfo, HttpConfig httpConfig, AbsCredentialProvider credentialProvider) {
        this.userInfo = userInfo;
        this.httpConfig = httpConfig;
        this.credentialProvider = credentialProvider;
        // Also assigns the static field. The value is the existing shared client unless this is
        // the first instance or every earlier instance was released.
        okHttpClient = getOkHttpClient();
        taskExecutors = Executors.newSingleThreadExecutor();
    }

    /**
     * Raises the instance count and builds a client only when none exists. It uses this instance's
     * HttpConfig, so later instances reuse the first client and their own timeouts are never
     * applied.
     */
    private OkHttpClient getOkHttpClient() {
        synchronized (TaskManager.class) {
            OkHttpClientCount++;
            if (okHttpClient == null) {
                // Redirects are not followed, no response cache is used, and failed connections
                // are retried.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .followRedirects(false)
                        .followSslRedirects(false)
                        .retryOnConnectionFailure(true)
                        .cache(null)
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String s, SSLSession sslSession) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify("soe.cloud.tencent.com", sslSession);
                            }
                        });
                // Values are read as milliseconds, so a connect timeout of 5000 means five
                // seconds.
                builder.connectTimeout(httpConfig.getHttpConnectTimeout(), TimeUnit.MILLISECONDS)
                        .readTimeout(httpConfig.getHttpReadTimeout(), TimeUnit.MILLISECONDS)
                        .writeTimeout(httpConfig.getHttpWriteTimeout(), TimeUnit.MILLISECONDS);
                okHttpClient = builder.build();
            }
            return okHttpClient;
        }
    }

    /**
     * Reports a cancel error first, then cancels one held task, checking the live-audio task
     * before the record-file task. Returns false only when neither is held. If both are held, the
     * record-file task stays until a second call.
     */
    public boolean cancelOralEvaluation() {
        synchronized (this) {
            // The error fires even with no task held, so the listener can see a cancel notice
            // while the call returns false.
            if (taiListener != null)
                taiListener
                        .onError(null, new ClientException(ClientExceptionType.ORAL_EVALUATION_CANCEL, "Oral evaluation is cancelled"),
                                null, null);
            if (oralEvaluationTask == null) {
                if (recordFileOralEvaluationTask != null) {
                    recordFileOralEvaluationTask.cancel();
                    recordFileOralEvaluationTask = null;
                    return true;
                }
                return false;
            } else {
                oralEvaluationTask.cancel();
                oralEvaluationTask = null;
            }
            return true;
        }
    }

    /**
     * Cancels both held tasks and shuts down the executor. After this, a start call fails at
     * submit with RejectedExecutionException.
     */
    public void release() {
        synchronized (this) {
            if (oralEvaluationTask != null) {
                oralEvaluationTask.cancel();
                oralEvaluationTask = null;
            }
            if (recordFileOralEvaluationTask != null) {
                recordFileOralEvaluationTask.cancel();
                recordFileOralEvaluationTask = null;
            }
            taskExecutors.shutdown();
        }
        // Taken after the instance lock is let go, so this method never holds both locks at once.
        synchronized (TaskManager.class) {
            OkHttpClientCount--;
            // With two instances, the first release takes the count from 2 to 1 and keeps the
            // client. The second takes it to 0 and nulls the field. Tasks already built keep the
            // reference they were given.
            if (okHttpClient != null && OkHttpClientCount < 1) {
                okHttpClient = null;
            }
        }
    }

    /**
     * A null request or a null PCM source is reported to the listener, and the method returns
     * without queueing anything. The listener must therefore be non-null, and the configuration
     * must be non-null once a source is present.
     */
    public void startOralEvaluation(OralEvaluationRequest oralEvaluationRequest, TAIListener listener,
                                    OralEvaluationStateListener oralEvaluationStateListener, OralEvaluationConfiguration oralEvaluationConfiguration) {
        // Set before the lock and before validation, so a later cancel reports to this listener
        // even if validation fails.
        taiListener = listener;
        synchronized (this) {
            if (oralEvaluationRequest != null) {
                TAIPcmDataSource pcmAudioDataSource = oralEvaluationRequest.getPcmAudioDataSource();
                if (pcmAudioDataSource == null) {
                    listener.onError(oralEvaluationRequest, new ClientException(ClientExceptionType.AUDIO_SOURCE_DATA_NULL), null, null);
                    return;
                }
                OralEvaluationer oralEvaluationer = new OralEvaluationer.Builder().minVolumeCallbackTime(oralEvaluationConfiguration.getMinVolumeCallbackTime())
                        .silentDetectTimeOut(oralEvaluationConfiguration.getSilentDetectTimeOut())
                        .sliceTime(oralEvaluationConfiguration.getSliceTime())
                        .setSilentDetectTimeOutAutoStop(oralEvaluationConfiguration.isSilentDetectTimeOutAutoStop())
                        .setVadDBThreshold(oralEvaluationConfiguration.getVadDBThreshold())
                        .setVadInerval(oralEvaluationConfiguration.getVadInterval())
                        .pcmAudioDataSource(pcmAudioDataSource)
                        .build();
                // Any earlier live-audio task is not cancelled here; only the newest one stays
                // reachable from stop and cancel.
                oralEvaluationTask = new OralEvaluationTask(oralEvaluationRequest, oralEvaluationer, userInfo, okHttpClient,
                        credentialProvider);

                oralEvaluationTask.setTAIListener(listener);
                oralEvaluationTask.setOralEvaluationStateListener(oralEvaluationStateListener);
                // Queued after both listeners are set, so the task has them by the time it runs.
                taskExecutors.submit(oralEvaluationTask);
            } else {
                listener.onError(oralEvaluationRequest, new ClientException(ClientExceptionType.AUDIO_EVALUTION_REQUEST_NULL), null,
                        null);
            }
        }
    }

    /**
     * Passes the request to the task with no check here, and replaces the held record-file
     * reference.
     */
    public void startRecordFileOralEvaluation(OralEvaluationRequest recordOralEvaluationReq, TAIListener listener) {
        taiListener = listener;
        synchronized (this) {
            recordFileOralEvaluationTask = new RecordFileOralEvaluationTask(recordOralEvaluationReq, userInfo, okHttpClient,
                    credentialProvider);
            recordFileOralEvaluationTask.setTAIListener(listener);
            taskExecutors.submit(recordFileOralEvaluationTask);
        }
    }

    /**
     * Picks a task the same way cancelOralEvaluation does, but calls stop and sends no error.
     */
    public boolean stopOralEvaluation() {
        synchronized (this) {
            if (oralEvaluationTask == null) {
                if (recordFileOralEvaluationTask != null) {
                    recordFileOralEvaluationTask.stop();
                    recordFileOralEvaluationTask = null;
                    return true;
                }
                return false;
            } else {
                oralEvaluationTask.stop();
                oralEvaluationTask = null;
            }
            return true;

        }

    }

}
