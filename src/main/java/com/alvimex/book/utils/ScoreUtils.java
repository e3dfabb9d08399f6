/*
 * Maps a speech score to a badge, a text colour and a background shape, and builds the
 * configuration for a speech evaluation request. The three display methods share bands: 50 or
 * less, 51 to 85, and above 85. buildEvaluationConfig reads stored credentials from preferences
 * and decrypts them. It then combines them with per-request API parameters into a TAIConfig.
 */
package com.alvimex.book.utils;

import android.graphics.Color;
import android.text.TextUtils;

import com.alvimex.book.R;

import com.google.gson.Gson;
import com.tencent.cloud.soe.audio.data.TAIDataSource;
import com.tencent.cloud.soe.entity.TAIConfig;
import com.alvimex.book.bean.ParamModel;
import com.alvimex.book.utils.common.PreferenceHelper;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

public class ScoreUtils {

    public static int getScoreLevelRes(int score) {
        int resId = R.drawable.score_flunk;
        // Any score of 50 or less, including negatives, gets the flunk badge. For example, 50
        // gives flunk, 51 gives good and 86 gives excellent.
        if (score >= 0 && score <= 50 || score <= 0) {
            resId = R.drawable.score_flunk;
        } else if (score > 50 && score <= 85) {
            resId = R.drawable.score_good;
        } else if (score > 85) {
            resId = R.drawable.score_excellent;
        }
        return resId;
    }

    public static int getScoreColor(int score) {
        int color = Color.parseColor("#fe555c");
        // The colours use the same bands as the badges, so 85 gets the middle colour and 86 the
        // top one.
        if (score >= 0 && score <= 50 || score <= 0) {
            color = Color.parseColor("#fe555c");
        } else if (score > 50 && score <= 85) {
            color = Color.parseColor("#feb368");
        } else if (score > 85) {
            color = Color.parseColor("#00d1a4");
        }
        return color;
    }

    public static int getScoreShapeBg(int score) {
        int resId = R.drawable.textbook_shape_bg_score_excellent ;
        if (score >= 0 && score <= 50) {
            resId = R.drawable.textbook_shape_bg_score_flunk;
        } else if (score > 50 && score <= 85) {
            resId = R.drawable.textbook_shape_bg_score_good;
        } else if (score > 85) {
            resId = R.drawable.textbook_shape_bg_score_excellent ;
        }
        return resId;
    }

    /**
     *
     * @param referText 需要评测的文本
     * @param evalMode 语音评测模式
     */
    public static TAIConfig buildEvaluationConfig(String referText, int evalMode) {
        String key = "";
        String appId = "";
        String secretId = "";
        String secretKey = "";
        // The stored JSON must hold a non-empty key, secretId and secretKey. Otherwise all three
        // credentials stay empty and the builder gets appID 0 with empty secrets. appId is
        // decrypted as well but is not part of that check.
        String json = PreferenceHelper.getStringPref("key_pref_speech_evaluation_config", "");
        if (!TextUtils.isEmpty(json)) {
            ParamModel.SpeechEvaluationConfig config = new Gson().fromJson(json, ParamModel.SpeechEvaluationConfig.class);
            if (!(config == null || TextUtils.isEmpty(config.getKey()) || TextUtils.isEmpty(config.getSecretId())
                    || TextUtils.isEmpty(config.getSecretKey()))) {
                key = config.getKey();
                // All three values are decrypted with the stored key. A GeneralSecurityException
                // is rethrown unchecked, so a corrupt stored config fails the call rather than
                // falling back to empty credentials.
                try {
                    appId = EncryptUtil.decrypt(key, config.getAppId());
                    secretId = EncryptUtil.decrypt(key, config.getSecretId());
                    secretKey = EncryptUtil.decrypt(key, config.getSecretKey());
                } catch (GeneralSecurityException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        // The TreeMap keeps the parameters sorted by key whenever apiParams is iterated.
        Map<String, Object> params = new TreeMap<>();
        // The engine depends on the whole reference text. Only text made entirely of CJK or
        // full-width characters gets "16k_zh"; a single ASCII letter or space switches it to
        // "16k_en".
        params.put("server_engine_type", StringUtils.isChinese(referText) ? "16k_zh" : "16k_en");  //引擎版本
        params.put("eval_mode", evalMode);  //评测模式
        params.put("text_mode", 0);  //文本模式
        params.put("score_coeff", 1.0d);  //评分精度
        params.put("sentence_info_enabled", 1);  //是否返回结果详情
        params.put("voice_format", 0);  //音频格式
        params.put("ref_text", referText);  //评测文本

        // An empty appId becomes 0, while a decrypted appId that is not numeric makes
        // Integer.parseInt throw NumberFormatException.
        return new TAIConfig.Builder()
                .appID(TextUtils.isEmpty(appId) ? 0 : Integer.parseInt(appId))
                .secretID(secretId)
                .secretKey(secretKey)
                .enableVAD(false)
                .vadInterval(3000)
                .vadDBThreshold(20)
                .stopOnVadDetected(true)
                .dataSource(new TAIDataSource(true))
                .apiParams(params)
                .build();
    }

}
