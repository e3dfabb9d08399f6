// Stand-in for com.tencent.cloud.soe.auth.LocalCredentialProvider of the Tencent Cloud SOE SDK
// (not served by any registry): signs locally with the secret key.
package com.tencent.cloud.soe.auth;

import android.util.Base64;

import com.tencent.cloud.soe.log.AAILogger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Signature = Base64(HMAC-SHA1(secretKey, source)). */
public class LocalCredentialProvider extends AbsCredentialProvider {
    private final String secretKey;

    public LocalCredentialProvider(String secretKey) {
        this.secretKey = secretKey;
    }

    /** Returns "" when there is no secret key (an empty HMAC key is not allowed) or HMAC fails. */
    @Override
    public String getOralEvaluationSign(String source) {
        if (secretKey == null || secretKey.isEmpty() || source == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(source.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            AAILogger.error("LocalCredentialProvider", "sign failed: " + e);
            return "";
        }
    }
}
