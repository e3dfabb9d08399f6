/*
 * Adds common headers to each outgoing OkHttp request before it is sent: connection, client,
 * system, timestamp, device, a JSON signature and the user token. Each header except the token is
 * set only when the request lacks it, so a value placed on a single call wins. The token is
 * written whenever the current user has a non-empty one, replacing any value the request held.
 */
package network;

import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

import com.google.gson.Gson;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.TextbookSdk;
import com.alvimex.book.utils.common.AccountUtils;
import com.alvimex.book.utils.common.SystemInfo;
import com.alvimex.book.utils.StringUtils;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import account.UserInfo;
import account.UserManager;

public class HttpHeaderInterceptor implements Interceptor {

    private static final String TAG = "HttpHeaderInterceptor";

    @Override
    @NotNull
    public Response intercept(Chain chain) throws IOException {

        // Captured once here; the signature below reads the clock again, so its timestamp can
        // differ by a few milliseconds from this header.
        String timestamp = String.valueOf(System.currentTimeMillis());

        Request request = chain.request();
        Headers headersRequest = request.headers();
        Request.Builder builder = request.newBuilder();

        if (TextUtils.isEmpty(headersRequest.get("Connection"))) {
            builder.header("Connection", "keep-alive");
        }

        if (TextUtils.isEmpty(headersRequest.get("client"))) {
            builder.header("client", TextbookSdk.getAppClient());
        }

        if (TextUtils.isEmpty(headersRequest.get("system"))) {
            builder.header("system", SystemInfo.OS_NAME);
        }


        if (TextUtils.isEmpty(headersRequest.get("timestamp"))) {
            builder.header("timestamp", timestamp);
        }
        if (TextUtils.isEmpty(headersRequest.get("device"))) {
            builder.header("device", AccountUtils.getDeviceId());
        }

        if (TextUtils.isEmpty(headersRequest.get("sign"))) {
            long ts = System.currentTimeMillis();
            String nonce = StringUtils.randomString(10);
            // TreeMap keeps keys in ascending order, so Gson writes them sorted: client, device,
            // nonce, sign, system, timestamp.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("client", "makebook");
            map.put("system", SystemInfo.OS_NAME);
            map.put("device", AccountUtils.getDeviceId());
            map.put("nonce", nonce);
            map.put("timestamp", String.valueOf(ts));
            // Computed from the five entries before sign is added, so the signature is not part of
            // its own input.
            String sign = EncryptUtil.createSign("makebook", map);
            map.put("sign", sign);
            Gson gson = new Gson();
            String encryption = gson.toJson(map);
            builder.header("sign", encryption);
        }

        // Read on each request, so a login or logout takes effect on the next call without
        // rebuilding the client.
        UserInfo user = UserManager.getCurrentUser();

        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            builder.header("token", user.getToken());
        }

        // Builder.header replaces rather than appends, so each of these names appears once on the
        // sent request.
        request = builder.build();
        return chain.proceed(request);
    }

}
