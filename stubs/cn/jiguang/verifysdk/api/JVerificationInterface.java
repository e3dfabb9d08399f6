// Stand-in for cn.jiguang.verifysdk.api.JVerificationInterface of the JiGuang JVerification
// (carrier one-click login) SDK, not served by any registry. There is no carrier service here, so
// init answers with a failure code (the SDK's success code is 8000) and the app's own login runs.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JVerificationInterface {
    /** Failure code reported by init: one-click login is not available. */
    private static final int CODE_INIT_FAILED = 8004;
    /** Failure code reported by loginAuth: no login token. */
    private static final int CODE_LOGIN_FAILED = 6001;
    private static volatile boolean debugMode;

    public static void init(Context context, int timeoutMillis, final RequestCallback<String> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onResult(CODE_INIT_FAILED, "one-click login not available"));
        }
    }

    public static void setDebugMode(boolean enable) {
        debugMode = enable;
    }

    /** Whether this phone can log in with its carrier number; there is no carrier network here. */
    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    /** Asks the carrier for a login token; with no carrier it answers a failure (the SDK's 6001). */
    public static void loginAuth(Context context, boolean autoFinish, final VerifyListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> listener.onResult(CODE_LOGIN_FAILED, "fetch loginToken failed", null));
        }
    }
}
