/*
 * Builds the signed WebSocket address for an evaluation. buildWebsocketParams gathers the
 * request's API parameters plus secret id, time fields and voice id into a key-sorted map.
 * buildServerUrl turns that map into a query string, signs the unencoded form through the
 * credential provider and appends the encoded signature. The time fields are shifted by the clock
 * offset held in QCloudServiceTimeManager.
 */
package com.tencent.cloud.soe.task.net;

import android.text.TextUtils;

import com.tencent.cloud.soe.auth.AbsCredentialProvider;
import com.tencent.cloud.soe.entity.OralEvaluationRequest;
import com.tencent.cloud.soe.entity.UserInfo;
import com.tencent.cloud.soe.task.net.networktime.QCloudServiceTimeManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * websocket协议参数类
 */
public class WebsocketParamUtils {

    /** The evaluation service's address; a setting, so that a run can point it at a replacement. */
    public static String serverUrl = "wss://soe.cloud.tencent.com/soe/api/";

    /**
     * 将要访问的Url和请求参数整合成一个URL
     */
    public static String buildServerUrl(Map<String, String> params, UserInfo userInfo, AbsCredentialProvider credentialProvider)
            throws UnsupportedEncodingException {

        // The signature covers the raw key=value text, while the URL carries the encoded form.
        // Both come from the same map, so their key order matches.
        String plainText = paramToQueryString(params, false);
        String serveUrl = paramToQueryString(params, true);
        // Empty only when params is null or empty. In that case the bare service address is
        // returned, with no app id or signature.
        if (!TextUtils.isEmpty(serveUrl)) {
            // The signed text is host, path, app id, "?" and the plain query joined with nothing
            // between them, for example host + path + appid + "?a=1&b=2".
            String signature =  credentialProvider.getOralEvaluationSign(String.format(Locale.CHINESE, "%s%s%s?%s", "soe.cloud.tencent.com", "/soe/api/", String.valueOf(userInfo.getAppid()), plainText));
            serveUrl = serverUrl + userInfo.getAppid() + "?"
                    + serveUrl + "&signature=" + URLEncoder.encode(signature, "UTF-8");
        } else {
            serveUrl = serverUrl;
        }
        return serveUrl;
    }

    /**
     * 将评测参数和鉴权参数统一放置，并加入语音id
     */
    public static Map<String, String> buildWebsocketParams(String voiceId, OralEvaluationRequest recordOralEvaluationReq, UserInfo userInfo) {
        // Refreshes the clock offset first, at most once per ten hours, so that the times below
        // include it.
        QCloudServiceTimeManager.getInstance().updateServiceTime();
        recordOralEvaluationReq.updateTimestamp();
        // TreeMap keeps keys in ascending string order, which fixes the order of the query string
        // and so of the signed text.
        Map<String, String> params = new TreeMap<>();
        for (String key : recordOralEvaluationReq.getApiParams().keySet()) {
            // A null parameter value becomes the text "null".
            params.put(key, String.valueOf(recordOralEvaluationReq.getApiParam(key)));
        }
        // These keys are put after the API parameters, so they overwrite any API parameter with
        // the same name.
        params.put("secretid", userInfo.getSecretId());
        params.put("timestamp", String.valueOf(recordOralEvaluationReq.getTimestamp()
                + QCloudServiceTimeManager.getInstance().getDiffTime()));
        // Expiry is the corrected timestamp plus 36000. For example, a timestamp of 1000 with an
        // offset of 5 gives 37005.
        params.put("expired", String.valueOf(recordOralEvaluationReq.getTimestamp() + 36000L
                + QCloudServiceTimeManager.getInstance().getDiffTime()));
        // The nonce equals the corrected timestamp sent above.
        params.put("nonce", String.valueOf(recordOralEvaluationReq.getTimestamp() + QCloudServiceTimeManager.getInstance().getDiffTime()));
        params.put("voice_id", voiceId);
        return params;
    }

    /**
     * 将请求参数封装为 queryString 格式
     */
    private static String paramToQueryString(Map<String, String> params, boolean encode) throws UnsupportedEncodingException {
        // Null tells buildServerUrl that there are no parameters.
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder queryString = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!first) {
                queryString.append("&");
            }
            if (encode) {
                // Key and value are each form-encoded as UTF-8, so a space becomes "+".
                queryString.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
            } else {
                queryString.append(key).append("=").append(value);
            }
            first = false;
        }
        return queryString.toString();
    }

}
