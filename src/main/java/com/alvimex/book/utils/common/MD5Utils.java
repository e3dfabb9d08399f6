/*
 * Hashes a string's UTF-8 bytes with MD5 and spells the 16-byte digest as hex, two digits per
 * byte, high nibble first.
 */
package com.alvimex.book.utils.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lower-case hex digits.
 */
public class MD5Utils {

    public static String getMd5(String text) {
        return md5Decode(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5Decode(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // The masks undo sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xf is
                // 0xa, so the byte prints as "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
