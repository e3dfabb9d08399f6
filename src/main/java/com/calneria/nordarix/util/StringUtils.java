/*
 * Adds alias names to the shared StringUtils. getRandomString and randomAlphanumeric both return
 * randomString(length), and highlightKeywords passes its arguments straight to highlightText.
 */
package com.calneria.nordarix.util;

import java.util.ArrayList;

public class StringUtils extends com.alvimex.book.utils.StringUtils {

    public static String getRandomString(int length) {
        return randomString(length);
    }

    public static String randomAlphanumeric(int length) {
        return randomString(length);
    }

    public static StringBuffer highlightKeywords(String text, ArrayList<String> keywords, StringBuffer buffer) {
        return highlightText(text, keywords, buffer);
    }
}
