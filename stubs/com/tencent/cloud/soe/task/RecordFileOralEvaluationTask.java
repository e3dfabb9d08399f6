// Stand-in for com.tencent.cloud.soe.task.RecordFileOralEvaluationTask of the Tencent Cloud SOE SDK
// (not served by any registry): file-mode evaluation, written from its caller TaskManager and the
// in-tree real-time OralEvaluationTask (same URL, signing, headers and result handling).
package com.tencent.cloud.soe.task;

import android.text.TextUtils;

import com.tencent.cloud.soe.auth.AbsCredentialProvider;
import com.tencent.cloud.soe.entity.ClientException;
import com.tencent.cloud.soe.entity.ClientExceptionType;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.ServerException;
import com.tencent.cloud.soe.entity.UserInfo;
import com.tencent.cloud.soe.listener.TAIListener;
import com.tencent.cloud.soe.log.AAILogger;
import com.tencent.cloud.soe.task.net.VoiceIdFactory;
import com.tencent.cloud.soe.task.net.WebsocketParamUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/** Sends the whole recorded audio of the request over one websocket, then the end text, and waits for the result. */
public class RecordFileOralEvaluationTask implements Runnable {
    private static final String TAG = RecordFileOralEvaluationTask.class.getSimpleName();
    private static final int SLICE_BYTES = 32000; // one second of 16 kHz 16-bit mono

    private final OralEvaluationRequest request;
    private final UserInfo userInfo;
    private final OkHttpClient okHttpClient;
    private final AbsCredentialProvider credentialProvider;
    private volatile TAIListener taiListener;
    private volatile boolean cancelled;
    private WebSocket socket;

    public RecordFileOralEvaluationTask(OralEvaluationRequest request, UserInfo userInfo, OkHttpClient okHttpClient,
                                        AbsCredentialProvider credentialProvider) {
        this.request = request;
        this.userInfo = userInfo;
        this.okHttpClient = okHttpClient;
        this.credentialProvider = credentialProvider;
    }

    public void setTAIListener(TAIListener taiListener) {
        this.taiListener = taiListener;
    }

    @Override
    public void run() {
        byte[] audio = request == null ? null : request.getRecordFileAudioData();
        if (audio == null || audio.length == 0) {
            fail(new ClientException(ClientExceptionType.AUDIO_SOURCE_DATA_NULL));
            return;
        }
        String url;
        try {
            Map<String, String> params = WebsocketParamUtils.buildWebsocketParams(VoiceIdFactory.voiceId(), request, userInfo);
            url = WebsocketParamUtils.buildServerUrl(params, userInfo, credentialProvider);
        } catch (UnsupportedEncodingException e) {
            fail(new ClientException(ClientExceptionType.UNKNOWN_ERROR, e.toString()));
            return;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (userInfo.getToken() != null) {
            builder.header("X-TC-Token", userInfo.getToken());
        }
        builder.header("User-Agent", "Android-sdk-v2.0.5_4979bff");
        synchronized (this) {
            if (cancelled) {
                return;
            }
            socket = okHttpClient.newWebSocket(builder.build(), new Listener(audio));
        }
    }

    /** Stops waiting: the socket is closed and no further callback reaches the listener. */
    public synchronized boolean cancel() {
        cancelled = true;
        taiListener = null;
        if (socket != null) {
            socket.close(4101, "user cancel evaluation");
            socket.cancel();
            socket = null;
        }
        return true;
    }

    /** The whole file is sent at once, so there is no recording to end; the result is still awaited. */
    public boolean stop() {
        return true;
    }

    private void fail(ClientException e) {
        AAILogger.error(TAG, e.toString());
        TAIListener l = taiListener;
        if (l != null) {
            l.onError(request, e, null, null);
        }
    }

    private class Listener extends WebSocketListener {
        private final byte[] audio;

        Listener(byte[] audio) {
            this.audio = audio;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (cancelled) {
                webSocket.close(4102, "evaluation is stopped before socket open");
                return;
            }
            for (int off = 0; off < audio.length; off += SLICE_BYTES) {
                webSocket.send(ByteString.of(audio, off, Math.min(SLICE_BYTES, audio.length - off)));
            }
            webSocket.send("{\"type\": \"end\"}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            TAIListener l = taiListener;
            if (l == null) {
                return;
            }
            l.onMessage(text);
            try {
                JSONObject json = new JSONObject(text);
                int code = json.optInt("code", 0);
                if (json.has("final") && TextUtils.equals(json.getString("final"), "1")) {
                    l.onFinish(text);
                    cancel();
                } else if (code != 0) {
                    l.onError(request, null, new ServerException(code, json.optString("message")), text);
                    cancel();
                }
            } catch (JSONException e) {
                AAILogger.error(TAG, "result json parse error " + e + " | " + text);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            if (!cancelled) {
                fail(new ClientException(ClientExceptionType.WEBSOCKET_NETWORK_FAILED,
                        response != null ? response.message() : String.valueOf(t)));
                cancel();
            }
            if (response != null) {
                response.close();
            }
        }
    }
}
