/*
 * Computes the signature string that Textbook.checkSign compares against. getSign copies a
 * SignBean's fields into a key-sorted map; createSign joins the non-empty pairs as key=value with
 * '&', Base64-encodes the UTF-8 bytes of that string, computes HMAC-SHA1 over the Base64 text with
 * the app key as secret, and hands the raw MAC bytes to MD5Utils.md5Decode for the final string.
 * Signer and verifier must follow these exact steps, Base64 flags included, to get equal output.
 */
package com.alvimex.book.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.alvimex.book.bean.SignBean;
import com.alvimex.book.utils.common.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignTool {

    private static final String ENCODING = "UTF-8";
    private static final String MAC_NAME = "HmacSHA1";

    /**
     * The five fixed fields are always put, while notifyUrl and outTradeNo are added only when
     * non-empty; the TreeMap orders keys as appKey, bookId, nonce, notifyUrl, outTradeNo,
     * readType, timestamp.
     */
    public static String getSign(SignBean signBean) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("bookId", signBean.getBookId());
        params.put("readType", signBean.getReadType());
        params.put("appKey", signBean.getAppKey());
        params.put("nonce", signBean.getNonce());
        params.put("timestamp", signBean.getTimestamp());
        if (!TextUtils.isEmpty(signBean.getNotifyUrl())) {
            params.put("notifyUrl", signBean.getNotifyUrl());
        }
        if (!TextUtils.isEmpty(signBean.getOutTradeNo())) {
            params.put("outTradeNo", signBean.getOutTradeNo());
        }
        // The app key is both a signed parameter and the HMAC secret.
        return createSign(signBean.getAppKey(), params);
    }

    public static String createSign(String key, SortedMap<String, String> params) {
        StringBuilder content = new StringBuilder();
        List<String> paramStrs = new ArrayList<>();
        Set<Map.Entry<String, String>> es = params.entrySet();
        for (Map.Entry<String, String> entry : es) {
            String k = entry.getKey();
            Object v = entry.getValue();
            // Null or empty values are dropped, so a missing field and an empty one yield the same
            // signature.
            if (null != v && !"".equals(v)) {
                String itemStr = k + "=" + v;
                paramStrs.add(itemStr);
            }
        }
        //按照参数名称ASCII码由小到大排序（字典序）
        if (!paramStrs.isEmpty()) {
            for (int i = 0; i < paramStrs.size(); i++) {
                content.append(paramStrs.get(i));
                // The separator goes between items only: appKey=k, bookId=7 and nonce=n give
                // appKey=k&bookId=7&nonce=n with no trailing '&'.
                if (i < (paramStrs.size() - 1)) {
                    content.append("&");
                }
            }
        }
        return MD5Utils.md5Decode(HmacSHA1Encrypt(encode(content.toString().getBytes(StandardCharsets.UTF_8)), key));
    }

    /**
     * Returns null if the key or text cannot be encoded or the runtime lacks HmacSHA1; the
     * exception is only printed.
     */
    private static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) {
        byte[] data = null;
        try {
            byte[] byteKey = encryptKey.getBytes(ENCODING);
            SecretKeySpec secretKey = new SecretKeySpec(byteKey, MAC_NAME);
            Mac mac = Mac.getInstance(MAC_NAME);
            mac.init(secretKey);
            // Do the crypto
            data = mac.doFinal(encryptText.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return data;
    }

    private static String encode(final byte[] binaryData) {
        // Base64.DEFAULT appends a newline and breaks lines every 76 output characters, and those
        // characters become part of the text that is MAC'd.
        return Base64.encodeToString(binaryData, Base64.DEFAULT);
    }

}
