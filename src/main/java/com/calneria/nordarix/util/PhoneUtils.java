/*
 * Format checks for user input: mobile number, email and password length. isMobileNumber,
 * isPhoneNumber and isValidPhoneFormat all delegate to isMobile.
 */
package com.calneria.nordarix.util;

import java.util.regex.Pattern;

public class PhoneUtils {

    /** Mainland mobile number: 11 digits starting 13x-19x. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobile(String text) {
        // Leading and trailing spaces are trimmed first, so " 13912345678 " passes; null gives
        // false.
        return text != null && MOBILE.matcher(text.trim()).matches();
    }

    public static boolean isMobileNumber(String text) {
        return isMobile(text);
    }

    public static boolean isPhoneNumber(String text) {
        return isMobile(text);
    }

    public static boolean isValidPhoneFormat(String text) {
        return isMobile(text);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /** 6 to 16 characters, case-sensitive. */
    public static boolean isValidPassword(String password) {
        // Only length is checked, with no trimming, so spaces count towards the 6 to 16.
        return password != null && password.length() >= 6 && password.length() <= 16;
    }
}
