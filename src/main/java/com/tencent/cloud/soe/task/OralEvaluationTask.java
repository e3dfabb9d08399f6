/*
 * Records speech, streams it to a speech evaluation service over a WebSocket and passes results
 * and errors to listeners. start() registers callbacks on the recorder, starts it and opens the
 * socket asynchronously. Recorded slices go into a blocking queue, which run() drains every 40 ms
 * once onOpen has stored the socket, sending each one through AudioSliceOralEvaluationTask. stop()
 * and cancel() set socketEnd, so the last slice, or a task without audio, carries the end marker.
 * A final server message, a nonzero server code, a socket failure or a recorder error all end in
 * cancel(), and the stop-record event waits until both recording and the network side have
 * finished.
 */
package com.tencent.cloud.soe.task;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.cloud.soe.auth.AbsCredentialProvider;
import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.ClientExceptionType;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;
import com.tencent.cloud.soe.entity.UserInfo;
import com.tencent.cloud.soe.listener.OralEvaluationBufferListener;
import com.tencent.cloud.soe.listener.OralEvaluationListener;
import com.tencent.cloud.soe.listener.OralEvaluationStateListener;
import com.tencent.cloud.soe.listener.TAIListener;
import com.tencent.cloud.soe.log.AAILogger;
import com.tencent.cloud.soe.task.net.RequestMessage;
import com.tencent.cloud.soe.task.net.VoiceIdFactory;
import com.tencent.cloud.soe.task.net.WebsocketParamUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 语音测评网络任务
 * 启动本地录音机并发起语音测评请求
 */
public class OralEvaluationTask implements Runnable {

    private static final String TAG = OralEvaluationTask.class.getName();

    private final AbsCredentialProvider credentialProvider;
    /**
     * Filled by the recorder's slice callback and by handleStopRecord, and drained only by run();
     * a message whose end field is 1 means the recorder has finished.
     */
    private final BlockingQueue<AudioMessage> blockingQueue;

    private final OralEvaluationRequest oralEvaluationRequest;
    private final OralEvaluationer mOralEvaluationer;
    private final UserInfo userInfo;
    /**
     * The field is static, so each constructor call replaces the client used by every task in the
     * process.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Null until onOpen accepts the connection, and null again after disConnectWebsocket; run()
     * does not poll the queue while it is null.
     */
    private WebSocket mSocket;

    private OralEvaluationStateListener oralEvaluationStateListener;

    /**
     * Set by cancel() and cleared by handleStartRecord; while it is set, new slices are refused
     * and run() exits on its next pass.
     */
    private boolean isCancel = false;  // 是否取消本次语音测评
    /**
     * Set by stop(), cancel() and VAD auto-stop, and never cleared; it silences error reports from
     * failures and server errors, and makes onOpen drop a connection that opens late.
     */
    private boolean socketEnd = false;

    // 语音测评任务结束标志
    private volatile boolean isExit = false;

    /**
     * Nulled by disConnectWebsocket, so no result or error reaches the caller after cancel().
     */
    private TAIListener taiListener;

    private Map<String, String> orderVoiceIdMap;

    private long last_getReponse_time = 0;

    private volatile boolean isRecordStop = false; // 因为需要核对两个过程，录音有可能先结束，或者网络请求先结束，所以使用isRecordStop判断是否录音先结束
    private volatile boolean isNetworkReqDone = false; // 是否网络请求回调已触发
    /**
     * Whichever of the two sides finishes last, recording or network, triggers onStopRecord; this
     * flag limits it to one call.
     */
    private final AtomicBoolean stopRecordCallbacked = new AtomicBoolean(false);

    /**
     * start() and each pass of the run loop hold this lock, so socket sends in the loop never
     * overlap setup.
     */
    private final Object syncObject = new Object();

    /**
     * Registers nothing; callbacks and the connection are set up only when run() calls start().
     */
    public OralEvaluationTask(OralEvaluationRequest oralEvaluationRequest, OralEvaluationer oralEvaluationer,
                              UserInfo userInfo, OkHttpClient okHttpClient, AbsCredentialProvider absCredentialProvider){
        this.oralEvaluationRequest = oralEvaluationRequest;
        this.mOralEvaluationer = oralEvaluationer;
        this.userInfo = userInfo;
        this.okHttpClient = okHttpClient;
        this.credentialProvider = absCredentialProvider;
        this.orderVoiceIdMap = new HashMap<>();
        this.blockingQueue = new LinkedBlockingDeque<AudioMessage>();
    }

    /**
     * 处理错误回调
     *
     * @param clientException 客户端错误信息
     */
    private void handleOnError(final ClientException clientException) {
        // Ends in cancel(), which drops the listener, so a later error cannot reach the caller
        // through this path again.
        AAILogger.error(TAG, "handle on error:" + clientException.toString());
        if (taiListener != null) {
            taiListener.onError(oralEvaluationRequest, clientException, null, null);
            // The network side counts as done only when a listener was told; the pending stop
            // event fires here if recording already ended.
            isNetworkReqDone = true;
            if (isRecordStop){
                realCallbackStopRecordEvent();
            }
        }
        cancel();
        return;
    }

    /**
     * 处理VAD回调
     */
    private void handleOnVad() {
        if (taiListener != null) {
            taiListener.onVad();
        }
        // With auto-stop on silence, the recorder stops and socketEnd is set, so run() sends the
        // queued slices and then the end marker.
        if (mOralEvaluationer.isSilentDetectTimeOutAutoStop()) {
            mOralEvaluationer.stop();
            readyDisConnectWebsocket();
        }
        return;
    }

    /**
     * 处理开始录音
     */
    private void handleStartRecord() {
        AAILogger.debug(TAG, "handle start record");
        // Clears a cancel left from an earlier round, so the slice callback queues audio again.
        isCancel = false;
        if (oralEvaluationStateListener != null)
            oralEvaluationStateListener.onStartRecord(this.oralEvaluationRequest);
        return;
    }

    /**
     * 处理停止录音
     */
    private void handleStopRecord() {
        try {
            // The marker has end 1 and no PCM data; when run() dequeues it, it sends the end text.
            // An interrupt is rethrown as an unchecked exception.
            blockingQueue.put(new AudioMessage(1, null));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        isRecordStop = true;
        // The stop event fires now only if the network side already finished or no socket is open.
        // For example, if recording stops while the server is still scoring, the event waits for
        // the final message, an error or a failure.
        if (isNetworkReqDone || mSocket == null){
            realCallbackStopRecordEvent();
        }
    }

    /**
     * 处理语音数据
     *
     * @param audioDatas          语音pcm数据
     * @param readBufferLength   读取的语音pcm数据长度
     */
    private void handleVoiceDatas(short[] audioDatas, int readBufferLength) {
        if (oralEvaluationStateListener != null) {
            oralEvaluationStateListener.onAudioData(audioDatas, readBufferLength);
        }
    }

    /**
     * 处理语音db值
     *
     * @param voiceDb 语音db值
     */
    private void handleVoiceDb(float voiceDb) {
        if (taiListener != null) {
            taiListener.onVolumeDb(voiceDb);
        }
    }

    /**
     * Delivers onStopRecord at most once; it may be called from the recorder callback or from an
     * OkHttp listener thread.
     */
    private void realCallbackStopRecordEvent(){
        // The compare-and-set lets only the first caller through when the two sides finish at the
        // same moment.
        if (!stopRecordCallbacked.compareAndSet(false, true)) {
            return;
        }
        AAILogger.debug(TAG, "handle stop record");
        if (oralEvaluationStateListener != null){
            // 延时一段时间再回调stop事件
            try {
                // The calling thread blocks here for 100 ms before the event is delivered.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            oralEvaluationStateListener.onStopRecord(this.oralEvaluationRequest);
        }
    }

    /**
     * 取消本轮语音测评
     *
     * @return true
     */
    public boolean cancel() {
        // Many paths reach cancel(), and it may run more than once. Setting socketEnd first keeps
        // onFailure and server-error handling from reporting errors once cancellation has begun.
        readyDisConnectWebsocket();
        mOralEvaluationer.stop();
        AAILogger.debug(TAG, "handle on cancel.");
        isCancel = true;
        AAILogger.info(TAG, "the audio evaluation is on cancel..");
        disConnectWebsocket();
        AAILogger.debug(TAG, "the cancel is over..");
        return true;
    }

    /**
     * 断开websocket连接
     */
    public void disConnectWebsocket() {
        // The listener is dropped before closing, so callbacks raised by the close reach no
        // caller.
        taiListener = null;
        synchronized (this){
            if (mSocket != null) {
                // close() sends a close frame with code 4101, then cancel() drops the connection
                // without waiting for the server's reply.
                mSocket.close(4101, "user cancel evaluation");
                mSocket.cancel();
                mSocket = null;
                AAILogger.info(TAG, "disConnectWebsocket socket is close");
            }
        }

    }

    public void readyDisConnectWebsocket() {
        // Only sets the flag: audio already queued is still sent by run() before it exits.
        socketEnd = true;
    }

    @Override
    public void run() {
        AAILogger.info(TAG, "current thread id = " + Thread.currentThread().getId());
        int init_error_code;
        // start() returns a boxed Integer as Object, and the cast unboxes it; anything other than
        // 0 ends the task before the loop.
        init_error_code = (int) start();
        if (init_error_code != 0) {
            AAILogger.error(TAG, "record thread start failed..");
            return;
        }

        while (!isExit) {

            AudioMessage message = null;
            try {
                // While the socket is not open, nothing is polled and slices pile up in the queue;
                // the loop repeats without waiting until onOpen stores the socket or the task
                // ends.
                if (mSocket != null) {
                    message = blockingQueue.poll(40L, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                AAILogger.warn(TAG, "the blocking queue poll() is interrupted while waiting..");
            }
            synchronized (syncObject){
                // The recorder's end marker makes the loop send the end text itself; its own slice
                // task is never marked as the end, because its end field is 1.
                if (message != null && message.end == 1 ){
                    mSocket.send("{\"type\": \"end\"}");
                }
                // 发送数据
                if (message != null && !isCancel) {
                    // Outside a cancel, every dequeued message is sent on this thread; with no
                    // message and socketEnd set, a task without audio is built, and
                    // getRequestMessage marks it as the end.
                    new AudioSliceOralEvaluationTask(message).start();
                } else if (socketEnd) {
                    new AudioSliceOralEvaluationTask(null).start();
                }

                // Example: stop() leaves slice A and the recorder's marker queued. A is sent but
                // not marked as the end, because the marker is still queued; the marker then
                // triggers the end text, the queue is empty, and the loop exits.
                if ((socketEnd && blockingQueue.isEmpty()) || isCancel) {
                    isExit = true;
                    AAILogger.info(TAG, "the audio evaluation task is finished..");
                }

            }
        }

    }

    public void setOralEvaluationStateListener(OralEvaluationStateListener oralEvaluationStateListener) {
        // Read on every recorder callback; while it is null, those state events are skipped.
        this.oralEvaluationStateListener = oralEvaluationStateListener;
    }

    public void setTAIListener(TAIListener taiListener) {
        // Receives results and errors; disConnectWebsocket clears it again.
        this.taiListener = taiListener;
    }

    /**
     * 开始录制音频数据
     *
     * @return 0: 启动成功; -1: 启动失败
     */
    public Object start() {
        // Listeners are registered before the recorder starts, so no early callback is lost. A
        // return of 0 means recording began and a connection was requested, not that the socket is
        // open.
        synchronized (syncObject){
            // 录音初始化
            try {
                mOralEvaluationer.setOralEvaluationListener(new OralEvaluationListener() {
                    @Override
                    public void audioDatas(short[] audioDatas, int readBufferLength) {
                        handleVoiceDatas(audioDatas, readBufferLength);
                    }

                    @Override
                    public void onError(ClientException clientException) {
                        handleOnError(clientException);
                    }

                    @Override
                    public void onFinish() {
                        handleStopRecord();
                    }

                    @Override
                    public void onStart() {
                        handleStartRecord();
                    }

                    @Override
                    public void onVad() {
                        handleOnVad();
                    }

                    @Override
                    public void onVoiceDb(float voiceDb) {
                        handleVoiceDb(voiceDb);
                    }
                });
                mOralEvaluationer.setOralEvaluationBufferListener(new OralEvaluationBufferListener() {
                    @Override
                    public boolean onSliceComplete(AudioPcmData audioPcmData) {

                        // A slice from the recorder always has end 0.
                        AudioMessage audioMessage = new AudioMessage(0, audioPcmData);

                        try {
                            // After cancel, and after an interrupt, false is returned to the
                            // recorder and the slice is dropped.
                            if (!isCancel) {
                                blockingQueue.put(audioMessage);
                                AAILogger.info(TAG, "put a slice Complete Message ");
                            } else {
                                return false;
                            }
                        } catch (InterruptedException e) {
                            AAILogger.warn(TAG, "the blocking queue is interrupted while waiting..");
                            return false;
                        }
                        return true;
                    }
                });

                mOralEvaluationer.start();
               // Only opens the connection; the socket is stored later, by onOpen on an OkHttp
               // thread.
               websocketConnect(oralEvaluationRequest);

            } catch (ClientException e) {
                // 处理录音初始化错误
                handleOnError(e);
                return -1;
            }
            return 0;
        }

    }

    /**
     * 结束语音评测过程，需要等待音频发送完毕
     *
     * @return 是否正常结束
     */
    public boolean stop() {
        readyDisConnectWebsocket();
        mOralEvaluationer.stop();
        AAILogger.info(TAG, "the audio evaluation task is ready to finish.");
        return true;
    }

    public void websocketConnect(OralEvaluationRequest oralEvaluationRequest) {
        // Each connection gets a fresh voice id, and the signed URL is built from the request
        // parameters, the user info and the credential provider.
        String voiceId = VoiceIdFactory.voiceId();
        AAILogger.info(TAG, "voiceId = " + voiceId);
        Map<String, String> params = WebsocketParamUtils.buildWebsocketParams(voiceId, oralEvaluationRequest, userInfo);
        // 计算鉴权
        String websocketServerURL;
        try {
            websocketServerURL = WebsocketParamUtils.buildServerUrl(params, userInfo, credentialProvider);
        } catch (UnsupportedEncodingException e) {
            // This error path passes a null request to the listener, unlike the other error paths.
            if (taiListener != null){
                taiListener.onError(null,
                        new ClientException(ClientExceptionType.UNKNOWN_ERROR, e.toString()), null, null);
                isNetworkReqDone  = true;
                if (isRecordStop){
                    realCallbackStopRecordEvent();
                }
            }
            cancel();
            e.printStackTrace();
            return;
        }

        // 启动websocket
        AAILogger.info(TAG, websocketServerURL);
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(websocketServerURL);
        // The token header is added only when the user info holds a token.
        if (userInfo.getToken() != null)
            requestBuilder.header("X-TC-Token", userInfo.getToken());

        String VERSION_NAME = "v2.0.5_4979bff";
        String userAgent = String.format("Android-sdk-%s", VERSION_NAME);
        // Replaces any User-Agent on the builder with the SDK's own string.
        requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        final Request request = requestBuilder.build();
        AAILogger.info(TAG, "prepare send websocket connect." + websocketServerURL);
        // Connects asynchronously; the callbacks below run on OkHttp threads while the run loop
        // and the recorder keep going.
        okHttpClient.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onClosed(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                super.onClosed(webSocket, code, reason);
                AAILogger.debug(TAG, "WebSocketListener onClosed" + reason);
            }

            @Override
            public void onClosing(@NotNull WebSocket webSocket, int code, @NotNull String reason) {
                super.onClosing(webSocket, code, reason);
                AAILogger.debug(TAG, "WebSocketListener onClosing" + reason);
            }

            @Override
            public void onFailure(@NotNull WebSocket webSocket, @NotNull Throwable t, @Nullable Response response) {
                super.onFailure(webSocket, t, response);
                // Errors are reported only before stop or cancel has begun; in every case the
                // recorder is stopped and the task cancelled.
                if (!socketEnd && taiListener != null) {
                    if (response != null) {
                        AAILogger.error(TAG, "WebSocketListener onFailure" + response.message());
                        taiListener.onError(oralEvaluationRequest, new ClientException(ClientExceptionType.WEBSOCKET_NETWORK_FAILED, response.message()), null, null);
                    } else {
                        AAILogger.error(TAG, "WebSocketListener onFailure throwable" + t);
                        taiListener.onError(oralEvaluationRequest, new ClientException(ClientExceptionType.WEBSOCKET_NETWORK_FAILED, t != null ? t.toString(): null), null, null);
                    }
                    isNetworkReqDone = true;
                    if (isRecordStop){
                        realCallbackStopRecordEvent();
                    }
                }
                mOralEvaluationer.stop();
                cancel();
                if (response != null) {
                    // The failed handshake response is closed to free its connection.
                    response.close();
                }
            }

            /**
             * 服务器返回Text消息
             */
            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull String text) {
                super.onMessage(webSocket, text);
                // The raw text goes to the listener before parsing, so it sees intermediate
                // results as well as the final one.
                if (taiListener != null) {
                    taiListener.onMessage(text);
                }
                last_getReponse_time = System.currentTimeMillis();

                AAILogger.info(TAG, "WebSocketListener onMessage String" + text);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    Log.d(TAG, "jsonObject: " + jsonObject.toString());
                    // A message without a "code" or "message" field throws JSONException, which is
                    // only logged, and the task keeps running.
                    int code = jsonObject.getInt("code");
                    String errorMsg = jsonObject.getString("message");
                    // A "final" of "1" wins over the code: such a message reaches onFinish even
                    // when its code is nonzero.
                    if (jsonObject.has("final") && TextUtils.equals(jsonObject.getString("final"),
                            "1")) {
                        if (taiListener != null) {
                            taiListener.onFinish(text);
                            // As in the error paths, the network side is marked done only when a
                            // listener was told.
                            isNetworkReqDone = true;
                        }
                        if (isRecordStop){
                            realCallbackStopRecordEvent();
                        }
                        cancel();
                    } else if (code != 0) {
                    // A server error is reported only before stop or cancel has begun, but
                    // recording stops and the task is cancelled either way.
                    if (!socketEnd && taiListener != null) {
                            taiListener.onError(oralEvaluationRequest, null, new ServerException(code,
                                    errorMsg), text);
                        }
                        mOralEvaluationer.stop();
                    isNetworkReqDone = true;
                        if (isRecordStop){
                            realCallbackStopRecordEvent();
                        }
                        cancel();
                    } else {
                        // Messages with code 0 that are not final are only logged here; the caller
                        // sees them through onMessage above.
                        AAILogger.error(TAG, "result json Parse error| json test=" + text);
                    }
                } catch (JSONException e) {
                    AAILogger.error(TAG, "result json Parse error" + e + "| json test=" + text);
                    e.printStackTrace();
                }

            }

            @Override
            public void onMessage(@NotNull WebSocket webSocket, @NotNull ByteString bytes) {
                super.onMessage(webSocket, bytes);
                // Binary frames from the server are only logged as hex.
                AAILogger.info(TAG, "WebSocketListener onMessage ByteString" + bytes.hex());
            }

            @Override
            public void onOpen(@NotNull WebSocket webSocket, @NotNull Response response) {
                super.onOpen(webSocket, response);
                // Stop or cancel may have happened while connecting. In that case the new
                // connection is closed with code 4102 and the task cancelled, and the socket is
                // never stored.
                last_getReponse_time = System.currentTimeMillis();
                //如果socketEnd, 即录音已经停止, 则直接关闭连接
                if (socketEnd) {
                    AAILogger.warn(TAG, "evaluation is stopped before socket open");
                    webSocket.close(4102, "evaluation is stopped before socket open");
                    // Taken on the same monitor as disConnectWebsocket, so the socket field is not
                    // cleared from two threads at once.
                    synchronized (OralEvaluationTask.this){
                        mSocket = null;
                        response.close();
                        cancel();
                    }
                    return;
                }
                // Storing the socket is what lets run() start polling and sending the queued
                // slices.
                mSocket = webSocket;
                AAILogger.info(TAG, "WebSocketListener onOpen" + response.message());
            }
        });
    }

    /**
     * One instance is built for each pass of the run loop that sends something; it builds a
     * RequestMessage and sends it at once on run()'s thread, while the loop holds syncObject.
     */
    class AudioSliceOralEvaluationTask{

        private final String TAG = AudioSliceOralEvaluationTask.class.getName();

        AudioMessage audioMessage;

        public AudioSliceOralEvaluationTask(AudioMessage audioMessage){
            this.audioMessage = audioMessage;
        }

        /**
         * PCM bytes are copied only if there are some, so an empty slice yields a request without
         * audio.
         */
        protected RequestMessage getRequestMessage() {
            RequestMessage requestMessage = new RequestMessage();
            if (this.audioMessage != null){
                byte[] audioData = audioMessage.getBytePcmData();
                if (audioData != null && audioData.length > 0) {
                    requestMessage.setAudioData(audioData);
                }
            }
            // The end flag is read at build time: after stop or cancel, only the last queued audio
            // slice, or a task without a message, is marked as the end.
            requestMessage.setEnd(this.audioMessage == null ? socketEnd
                    : socketEnd && this.audioMessage.end == 0 && blockingQueue.isEmpty());
            return requestMessage;
        }


        public void start() {
            RequestMessage requestMessage = getRequestMessage();
            AAILogger.info(TAG, "wss request start");

            byte[] audioData = requestMessage.getAudioData();

            // An end request sends the audio in the same message, if any, and then the end text.
            if (requestMessage.getEnd()) {
                // If the end is due but no socket is open, the listener is told of a network
                // failure and any audio in this request is not sent.
                if (mSocket != null) {
                    if (audioData != null) {
                        mSocket.send(ByteString.of(audioData));
                    }
                    mSocket.send("{\"type\": \"end\"}");
                }else {
                    AAILogger.error(TAG, "websocket is not connect...");
                    if (taiListener != null) {
                        taiListener.onError(oralEvaluationRequest, new ClientException(ClientExceptionType.WEBSOCKET_NETWORK_FAILED, "websocket is not connect..."), null, null);
                    }
                }
            } else {
                if (audioData != null) {
                    // Audio that is not the end is dropped without notice when the socket is not
                    // open.
                    if (mSocket != null) {
                        ByteString byteString = ByteString.of(audioData);
                        mSocket.send(byteString);
                        AAILogger.info(TAG, "websocket send data ..." + audioData.length);
                    }
                }
            }
        }
    }

}
