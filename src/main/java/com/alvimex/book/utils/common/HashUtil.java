package com.alvimex.book.utils.common;

/**
 * The key hash for encrypted media urls: the same MD5 the main app derives them with.
 */
public class HashUtil extends MD5Utils {

    public static String hash(String text) {
        return getMd5(text);
    }

    public static String digest(String text) {
        return getMd5(text);
    }
}
