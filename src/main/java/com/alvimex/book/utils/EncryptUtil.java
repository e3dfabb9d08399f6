/*
 * Java front for native functions: each public method forwards its arguments to a native
 * counterpart. encrypt and decrypt add empty-input and null-result checks, and createSign flattens
 * a sorted map into parallel key and value arrays. The native library is loaded once in the static
 * initializer, so if loading fails, the first use of the class fails.
 */
package com.alvimex.book.utils;

import android.text.TextUtils;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
 * 加密工具，通过 JNI 调用本地库 encrypt 实现。
 */
public class EncryptUtil {

    private static final boolean libraryLoaded = true;

    static {
        System.loadLibrary("encrypt");
    }

    public static String encrypt(String key, String content) throws GeneralSecurityException {
        // Null or empty content returns "" without calling native code. A null native result
        // becomes a GeneralSecurityException, so callers get either a string or an exception.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String result = nativeEncrypt(key, content);
        if (result == null) {
            throw new GeneralSecurityException("AES native encrypt failed");
        }
        return result;
    }

    public static String decrypt(String key, String content) throws GeneralSecurityException {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String result = nativeDecrypt(key, content);
        if (result == null) {
            throw new GeneralSecurityException("AES native decrypt failed");
        }
        return result;
    }

    public static String createSign(String token, SortedMap map) {
        // A null or empty map gives "" without calling native code.
        if (map == null || map.isEmpty()) {
            return "";
        }
        int size = map.size();
        String[] keys = new String[size];
        String[] values = new String[size];
        int i = 0;
        // A SortedMap iterates in key order, so keys[i] and values[i] are filled in that order and
        // stay paired by index. Null values become "", e.g. {a=1, b=null} gives keys [a, b] and
        // values [1, ""].
        for (Map.Entry e : (Set<Map.Entry>) map.entrySet()) {
            keys[i] = String.valueOf(e.getKey());
            Object v = e.getValue();
            values[i] = v != null ? String.valueOf(v) : "";
            i++;
        }
        return nativeCreateSign(token, keys, values, size);
    }


    /**
     * These key and password getters do no argument checks; the values go straight to native code.
     */
    public static String getPageKey(String moduleNo, int page) {
        return nativeGetPageKey(moduleNo, page);
    }

    public static String getSentenceKey(String moduleNo, int page, long sentence) {
        return nativeGetSentenceKey(moduleNo, page, sentence);
    }

    public static String getSentenceKeyMakeBook(String workId, long sentenceId) {
        return nativeGetSentenceKeyMakeBook(workId, sentenceId);
    }

    public static String getPassword(String makeBookId) {
        return nativeGetPassword(makeBookId);
    }


    /**
     * Bodies come from the loaded native library; a missing native symbol surfaces as
     * UnsatisfiedLinkError on the first call.
     */
    private static native String nativeEncrypt(String key, String content);

    private static native String nativeDecrypt(String key, String content);

    private static native String nativeCreateSign(String token, String[] keys, String[] values, int size);

    private static native String nativeGetPageKey(String moduleNo, int page);

    private static native String nativeGetSentenceKey(String moduleNo, int page, long sentence);

    private static native String nativeGetSentenceKeyMakeBook(String workId, long sentenceId);


    private static native String nativeGetPassword(String workId);
}
