/*
 * OkHttp interceptor that fills in a fixed set of headers on each outgoing request: connection,
 * client, system, timestamp, device and sign. Each header is added only when the request has no
 * non-empty value for it, so a value the caller set explicitly is kept. The rebuilt request is
 * then passed on down the chain.
 */
package com.alvimex.book.net;

import android.text.TextUtils;

import com.alvimex.book.utils.DeviceIdUtil;
import com.alvimex.book.utils.Textbook;
import com.alvimex.book.utils.common.Constants;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http 拦截器 每次 http 调用前都需要先通过此拦截器
 */
public class HttpHeaderInterceptor implements Interceptor {

    private static final String TAG = "HttpHeaderInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The timestamp is taken once per request, in milliseconds since the epoch, before any
        // header is checked.
        String timestamp = String.valueOf(System.currentTimeMillis());

        Request request = chain.request();
        Headers headers = request.headers();
        // The builder starts from the original request, so its URL, body and existing headers
        // carry over.
        Request.Builder builder = request.newBuilder();

        if (TextUtils.isEmpty(headers.get("Connection"))) {
            builder.addHeader("Connection", "keep-alive");
        }

        if (TextUtils.isEmpty(headers.get("client"))) {
            builder.addHeader("client", Textbook.getAppClient());
        }

        if (TextUtils.isEmpty(headers.get("system"))) {
            builder.addHeader("system", Constants.SYSTEM);
        }

        if (TextUtils.isEmpty(headers.get("timestamp"))) {
            builder.addHeader("timestamp", timestamp);
        }

        if (TextUtils.isEmpty(headers.get("device"))) {
            builder.addHeader("device", DeviceIdUtil.getDeviceId());
        }

        if (TextUtils.isEmpty(headers.get("sign"))) {
            builder.addHeader("sign", "makebook");
        }
        // Sends the rebuilt request onward and returns the response unchanged.
        return chain.proceed(builder.build());
    }
}
