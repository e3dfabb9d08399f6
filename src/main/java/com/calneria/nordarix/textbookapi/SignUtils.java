/*
 * Builds the signed JSON body for a textbook request. getSignJson reads one timestamp and one
 * nonce and puts them, with the book id, read type and app key, into a key-sorted map. createSign
 * joins that map's non-empty entries as k=v&k=v, Base64-encodes the text, computes an HMAC-SHA1
 * over it keyed by the app key, and passes the raw MAC bytes to MD5Utils.md5Decode. The same
 * values plus the resulting sign are copied into a TextbookSign and serialized with Gson, so the
 * JSON carries every signed field.
 */
package com.calneria.nordarix.textbookapi;

import android.util.Base64;

import com.google.gson.Gson;
import com.alvimex.book.utils.common.MD5Utils;
import com.calneria.nordarix.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {
    private static final String MAC_NAME = "HmacSHA1";
    private static final String ENCODING = "UTF-8";


    //获取签名 json
    public static String getSignJson(String bookId, String readType){
        // Milliseconds since the epoch, read once so the signed map and the JSON hold the
        // identical value.
        long timeStamp = System.currentTimeMillis();
        String nonce = StringUtils.getRandomString(10);

        // TreeMap orders keys by String order, so the signed text always runs appKey, bookId,
        // nonce, readType, timestamp, whatever order the puts use.
        SortedMap<String, String> map = new TreeMap<>();
        map.put("bookId", bookId);
        map.put("readType", readType);
        map.put("appKey", "YOUR_APP_KEY");
        map.put("nonce", nonce);
        map.put("timestamp", String.valueOf(timeStamp));
        String result = createSign(map);

        TextbookSign textbookSign = new TextbookSign();
        textbookSign.setAppKey("YOUR_APP_KEY");
        textbookSign.setBookId(bookId);
        textbookSign.setReadType(readType);
        textbookSign.setNonce(nonce);
        textbookSign.setTimestamp(String.valueOf(timeStamp));
        textbookSign.setSign(result);
        return new Gson().toJson(textbookSign);
    }


    /**
     * 追加HMACSHA1签名
     * @param params 参数
     */
    public static String createSign(SortedMap<String, String> params ) {
        StringBuilder result = new StringBuilder();

        List<String> newSet = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet())
        {//转化成k=v&k=v格式
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null or empty values are left out of the signed text; e.g. an empty readType gives
            // appKey=…&bookId=…&nonce=…&timestamp=…, while the JSON still carries readType as an
            // empty string.
            if (null != value && !"".equals(value))
            {
                newSet.add(key + "="+ value);
            }
        }
        if(!newSet.isEmpty()){
            for (int i = 0; i < newSet.size(); i++) {
                result.append(newSet.get(i));
                // The separator goes between entries only, never after the last one.
                if(i < newSet.size() -1){
                    result.append("&");
                }
            }
        }
        // Base64.DEFAULT ends the output with a line terminator and wraps long output into lines,
        // so those characters are part of the MAC input.
        String secreKey = encode(result.toString().getBytes(StandardCharsets.UTF_8));
        // The encoded query is the MAC input and the app key string is the MAC key.
        byte[] hashBytes = SignUtils.HmacSHA1Encrypt(secreKey, "YOUR_APP_KEY");
        return MD5Utils.md5Decode(hashBytes);
    }

    /**
     * 使用 HMAC-SHA1 签名方法对对encryptText进行签名
     * @param encryptText 被签名的字符串
     * @param encryptKey  密钥
     */
    private static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) {
        try {
            byte[] key = encryptKey.getBytes(ENCODING);
            SecretKeySpec signingKey = new SecretKeySpec(key,MAC_NAME);
            Mac mac = Mac.getInstance(MAC_NAME);
            mac.init(signingKey);
            return mac.doFinal(encryptText.getBytes(ENCODING));
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            // On any of these exceptions it prints the trace and returns null, and createSign
            // passes that null on to md5Decode.
            return null;
        }
    }

    /**
     * base64编码
     */
    private static String encode(byte[] binaryData) {
        String encoded;
        encoded = Base64.encodeToString(binaryData, Base64.DEFAULT);
        return encoded;
    }

}
