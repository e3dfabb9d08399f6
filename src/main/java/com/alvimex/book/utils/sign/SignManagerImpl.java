/*
 * Implements the signing API by putting a book request's parameters, the SDK app key, a random
 * nonce and the current time into a sorted map, signing that map with the app key through
 * EncryptUtil and returning everything as JSON. The encrypt, decrypt and password methods pass
 * their arguments straight to EncryptUtil.
 */
package com.alvimex.book.utils.sign;

import com.google.gson.Gson;
import com.alvimex.book.utils.EncryptUtil;
import com.alvimex.book.utils.StringUtils;
import com.alvimex.book.utils.TextbookSdk;

import java.security.GeneralSecurityException;
import java.util.TreeMap;

public class SignManagerImpl implements ISignApi {

    private static final String ENCODING = "UTF-8";
    private static final String MAC_NAME = "HmacSHA1";

    private String sign(String bookId, String readType) {
        String key = TextbookSdk.getAppKey();
        // A fresh timestamp and a ten-character nonce are made on every call, so two calls with
        // the same book and read type yield different JSON.
        long timestamp = System.currentTimeMillis();
        String nonce = StringUtils.randomString(10);

        // TreeMap keeps keys in alphabetical order, so both createSign and Gson see the entries in
        // one stable order.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("bookId", bookId);
        params.put("readType", readType);
        params.put("appKey",key);
        params.put("nonce", nonce);
        params.put("timestamp", String.valueOf(timestamp));

        String sign = EncryptUtil.createSign(key, params);
        // The sign entry is added only after signing, so it is not part of the signed data; the
        // JSON holds six keys.
        params.put("sign", sign);

        return new Gson().toJson(params);
    }

    @Override
    public String decrypt(String src, String key) throws GeneralSecurityException {
        return EncryptUtil.decrypt(src, key);
    }

    @Override
    public String encrypt(String src, String key) throws GeneralSecurityException {
        return EncryptUtil.encrypt(src, key);
    }

    @Override
    public String getPassword(String key) {
        return EncryptUtil.getPassword(key);
    }

    @Override
    public String getSignJson(String bookId, String readType) {
        return sign(bookId, readType);
    }
}
