/*
 * Wraps AESCrypt string encryption and derives lookup keys from book, page and sentence numbers. A
 * null or empty message returns an empty string before AESCrypt is called. getPassword chains
 * encrypt, using Constants.KEY_1, with an MD5 hash.
 */
package com.calneria.nordarix.util;

import android.text.TextUtils;

import com.scottyab.aescrypt.AESCrypt;
import com.alvimex.book.utils.common.MD5Utils;

import java.security.GeneralSecurityException;

public class AESCryptUtil {

    private static final boolean ENCRYPT = true;

    public static String decrypt(String key, String message) throws GeneralSecurityException {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        return AESCrypt.decrypt(key, message);
    }

    public static String encrypt(String key, String message) throws GeneralSecurityException {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        return AESCrypt.encrypt(key, message);
    }

    /**
     * If encryption throws, the plain input is hashed instead, so the two cases give different
     * hashes for the same input.
     */
    public static String getPassword(String result) {

        try {
            result = encrypt(Constants.KEY_1, result);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        return MD5Utils.getMd5(result);
    }

    public static String getSentenceKey(String bookId, int pageNumber, long sentenceId) {
        // The values are joined as text, e.g. bookId "B1", page 3 and sentence 42 give "B1342".
        // The absolute value of its hash then gets the "textbook" suffix.
        String key = bookId + pageNumber + sentenceId;
        int code = Math.abs(key.hashCode());
        key = code + "textbook";
        return key;
    }

    public static String getSentenceKeyMakeBook(String bookId, long sentenceId) {
        String key = bookId + sentenceId;
        return Math.abs(key.hashCode()) + "textbook";
    }

    public static String getPageKey(String bookId, int pageNumber) {
        String key = bookId + pageNumber;
        int code = Math.abs(key.hashCode());
        return String.valueOf(code);
    }
}
