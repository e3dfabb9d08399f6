/*
 * Validates and formats phone numbers and checks passwords, all as plain strings. getRealPhone
 * strips every non-digit with the shared pattern. checkPhoneIsValid counts the digits that remain,
 * and format uses the same pattern before grouping the digits as 3-4-4. checkPasswordIsValid is
 * separate and checks only length and character classes.
 */
package com.calneria.baselibrary.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 电话号码格式化
 *
 * 手机号格式化工具类
 */
public class PhoneNumberUtils {

    /**
     * Matches one non-digit character; replacing every match with "" leaves only the digits.
     */
    private static final Pattern NON_DIGIT_PATTERN = Pattern.compile("\\D");

    private PhoneNumberUtils() {
    }

    /**
     * 检查密码是否合法（至少8位，包含数字、大写字母和小写字母）
     */
    public static boolean checkPasswordIsValid(String password) {
        // Length counts UTF-16 chars, and a null password throws NullPointerException here.
        if (password.length() < 8) return false;
        char[] chars = password.toCharArray();
        boolean isDigit = false;
        boolean isUpperCase = false;
        boolean isLowerCase = false;
        for (char aChar : chars) {
            // The else-if chain puts each char in at most one class and ignores symbols, so
            // "Abcdefg1" passes and "abcdefg!" fails.
            if (Character.isDigit(aChar)) {
                isDigit = true;
            } else if (Character.isUpperCase(aChar)) {
                isUpperCase = true;
            } else if (Character.isLowerCase(aChar)) {
                isLowerCase = true;
            }
            // Stops scanning as soon as all three classes have been seen.
            if (isDigit && isUpperCase && isLowerCase) {
                break;
            }
        }
        return isDigit && isUpperCase && isLowerCase;
    }

    /**
     * 检查手机号是否合法
     */
    public static boolean checkPhoneIsValid(String phone) {
        String realPhone = getRealPhone(phone);
        // Only the digit count matters: "130-1234-1234" gives 11 digits and passes. There is no
        // upper bound, so 12 or more digits also pass.
        return !realPhone.isEmpty() && realPhone.length() >= 11;
    }

    /**
     * 格式化手机号码
     */
    public static String format(String phone) {
        Matcher matcher = NON_DIGIT_PATTERN.matcher(phone);
        String phoneDigit = matcher.replaceAll("");
        StringBuilder formatPhone = new StringBuilder();

        // Example: "13012341234" becomes "130 1234 1234", "1301" becomes "130 1", and digits after
        // the eleventh are dropped.
        if (!phoneDigit.isEmpty()) {
            formatPhone.append(phoneDigit.charAt(0));
            if (phoneDigit.length() > 1) {
                formatPhone.append(phoneDigit.charAt(1));
            }
            if (phoneDigit.length() > 2) {
                formatPhone.append(phoneDigit.charAt(2));
            }
        }
        if (phoneDigit.length() > 3) {
            int to = Math.min(phoneDigit.length(), 7);
            formatPhone.append(" ").append(phoneDigit.substring(3, to));
        }
        if (phoneDigit.length() > 7) {
            int to = Math.min(phoneDigit.length(), 11);
            formatPhone.append(" ").append(phoneDigit.substring(7, to));
        }

        return formatPhone.toString();
    }

    /**
     * 获取真实手机号
     *
     * @return 130-1234-1234-->13012341234
     */
    public static String getRealPhone(String phone) {
        Matcher matcher = NON_DIGIT_PATTERN.matcher(phone);
        return matcher.replaceAll("");
    }


}
