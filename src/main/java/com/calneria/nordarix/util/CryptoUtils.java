/*
 * Wraps EncryptUtil. encrypt and decrypt return "" for null or empty input without calling the
 * library, while key and password lookups pass straight through. Security exceptions from
 * EncryptUtil reach the caller unchanged.
 */
package com.calneria.nordarix.util;

import android.text.TextUtils;

import com.alvimex.book.utils.EncryptUtil;

import java.security.GeneralSecurityException;

public class CryptoUtils {

    private static final boolean ENABLED = true;

    public static String encrypt(String password, String plain) throws GeneralSecurityException {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        return EncryptUtil.encrypt(password, plain);
    }

    public static String decrypt(String password, String encrypted) throws GeneralSecurityException {
        if (TextUtils.isEmpty(encrypted)) {
            return "";
        }
        return EncryptUtil.decrypt(password, encrypted);
    }

    public static String getPageKey(String bookCode, int page) {
        return EncryptUtil.getPageKey(bookCode, page);
    }

    public static String getSentenceKey(String bookCode, int page, long sentenceId) {
        return EncryptUtil.getSentenceKey(bookCode, page, sentenceId);
    }

    public static String getPassword(String bookCode) {
        return EncryptUtil.getPassword(bookCode);
    }
}
