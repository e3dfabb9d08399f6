// Stand-in for the native library libencrypt (libencrypt.so), which com.alvimex.book.utils.EncryptUtil
// loads and the tree does not ship. A Robolectric shadow: it skips the System.loadLibrary static
// init and answers the native methods. It decodes nothing: encrypt/decrypt hand the value through
// unchanged, the signature and the keys are SHA-256 hex digests of their inputs.
package com.alvimex.book.utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@Implements(EncryptUtil.class)
public class ShadowEncryptUtil {

    /** Replaces the static init, whose System.loadLibrary("encrypt") has no library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String nativeEncrypt(String key, String content) {
        return content;
    }

    @Implementation
    protected static String nativeDecrypt(String key, String content) {
        return content;
    }

    /** SHA-256 hex of token and the key=value pairs in the (sorted) order given, joined by '&'. */
    @Implementation
    protected static String nativeCreateSign(String token, String[] keys, String[] values, int size) {
        StringBuilder text = new StringBuilder(String.valueOf(token));
        for (int i = 0; i < size; i++) {
            text.append('&').append(keys[i]).append('=').append(values[i]);
        }
        return sha256Hex(text.toString());
    }

    @Implementation
    protected static String nativeGetPageKey(String moduleNo, int page) {
        return sha256Hex("page|" + moduleNo + "|" + page);
    }

    @Implementation
    protected static String nativeGetSentenceKey(String moduleNo, int page, long sentence) {
        return sha256Hex("sentence|" + moduleNo + "|" + page + "|" + sentence);
    }

    @Implementation
    protected static String nativeGetSentenceKeyMakeBook(String workId, long sentenceId) {
        return sha256Hex("makebook|" + workId + "|" + sentenceId);
    }

    /** Null input gives "" (the native call gets no value to derive from). */
    @Implementation
    protected static String nativeGetPassword(String workId) {
        return workId == null ? "" : sha256Hex("password|" + workId);
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
