/*
 * String helpers for display: HTML highlighting of keywords, count formatting with 万/亿 units,
 * random alphanumeric strings, hex conversion and two checks. formatCount relies on isNumeric to
 * reject bad input before building a BigDecimal. ScoreUtils uses isChinese to choose the language
 * of the evaluation engine.
 */
package com.alvimex.book.utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Appends text to buffer with each keyword match wrapped in a font tag, working left to right.
     * Each call finds the earliest match, appends the text before it and the tagged match, then
     * recurses on the rest. For example, "abcab" with ["ab","b"] gives tag(ab), then "c", then
     * tag(ab).
     */
    public static StringBuffer highlightText(String text, ArrayList<String> keywords, StringBuffer buffer) {
        int index = text.length();
        String rightKeyString = "";
        if (keywords != null && !keywords.isEmpty()) {
            // Sorting by length and scanning from the end visits the longest keywords first. Since
            // only a strictly earlier index replaces the best match, the longer keyword wins when
            // two start at the same place.
            Collections.sort(keywords, (o1, o2) -> o1.length() - o2.length());
        }
        for (int i = keywords.size() - 1; i >= 0; i--) {
            String keyword = keywords.get(i).trim();
            int keyIndex = text.indexOf(keyword);
            if (keyIndex >= 0 && !keyword.equals("")) {
                if (keyIndex < index) {
                    index = keyIndex;
                    rightKeyString = keyword;
                }
            } else {
                // Keywords that are missing or blank after trim are removed from the caller's
                // list. They cannot occur in the remaining suffix either, so later calls skip
                // them.
                keywords.remove(i);
            }
        }
        // No keyword occurs, or the text is empty, so the remainder is appended unchanged and the
        // recursion ends.
        if (index == text.length()) {
            buffer.append(text);
            return buffer;
        }
        String leftString = text.substring(0, index);
        String keyStringTemp = text.substring(index, rightKeyString.length() + index);
        String keyString = "<font color='#F13435'>" + keyStringTemp + "</font>";
        buffer.append(leftString);
        buffer.append(keyString);
        String restString = text.substring(index + rightKeyString.length(), text.length());
        return highlightText(restString, keywords, buffer);
    }

    /**
     * 将数字转为万/亿单位
     * @param num 数字字符串
     * @param isShortForm true 时 1000 及以上显示 999+
     */
    public static String formatCount(String num, Boolean isShortForm) {
        StringBuilder out = new StringBuilder();
        // Null or non-numeric input returns "0".
        if(!isNumeric(num)){
            return "0";
        }


        if(isShortForm == null){
            isShortForm = false;
        }

        BigDecimal thousand = new BigDecimal("1000");
        BigDecimal tenThousand = new BigDecimal("10000");
        BigDecimal hundredMillion = new BigDecimal("100000000");
        BigDecimal number = new BigDecimal(num);
        // The short form uses no units. For example, 999 returns the original string, and 1000 or
        // more returns "999+".
        if(isShortForm){
            if(number.compareTo(thousand)==0||number.compareTo(thousand)>0){
                return "999+";
            }
            return num;
        }
        String tempValue= "";
        String tempUnit= "";
        //小于1万
        if(number.compareTo(tenThousand)<0){
            out.append(number.toString());
        }
        //大于等于1万 小于1亿
        else if((number.compareTo(tenThousand)==0&&number.compareTo(tenThousand)>0)||number.compareTo(hundredMillion)<0){
            tempValue=number.divide(tenThousand).toString();
            tempUnit="万";
        }
        //大于等于1亿
        else if(number.compareTo(hundredMillion)==0||number.compareTo(hundredMillion)>0){
            tempValue=number.divide(hundredMillion).toString();
            tempUnit="亿";
        }

        // Keeps at most one decimal by cutting, not rounding, and drops it when it is 0. So 19999
        // gives 1.9999 and then "1.9万"; 10500 gives 1.05 and then "1万"; 10000 gives "1万".
        if(!"".equals(tempValue)){
            int pointIndex = tempValue.indexOf(".");
            if(pointIndex==-1){
                out.append(tempValue);
                out.append(tempUnit);
            }
            else {
                String substring = tempValue.substring(pointIndex + 1, pointIndex + 2);
                if(!substring.equals("0")){
                    out.append(tempValue,0,pointIndex+2);
                    out.append(tempUnit);
                }
                else{
                    out.append(tempValue,0,pointIndex);
                    out.append(tempUnit);
                }
            }
        }
        if(out.length()==0){
            return "0";
        }
        return out.toString();
    }

    public static String randomString(int len) {
        Random random = new Random();
        StringBuilder s = new StringBuilder();
        String characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < len; i++) {
            // Each character is drawn uniformly from the 62-character alphabet; a len of 0 or less
            // gives "".
            s.append(characters.charAt(random.nextInt(62)));
        }
        return s.toString();
    }

    public static String toHex(int value) {
        StringBuilder hex = new StringBuilder(8);
        char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        // Digits are collected least significant first and reversed at the end, so 26 yields 'A'
        // then '1' and becomes "1A". A value of 0 gives "", because the loop never runs.
        while (value != 0) {
            hex.append(HEX_DIGITS[value % 16]);
            value /= 16;
        }
        return hex.reverse().toString();
    }

    /**
     * 字符串是否全部由中文或全角字符组成
     */
    public static boolean isChinese(String string) {
        if (string == null || string.isEmpty()) {
            return false;
        }
        // Every character must be in U+4E00–U+9FFF (CJK ideographs) or U+FF00–U+FFEF (half-width
        // and full-width forms), so any ASCII space, digit or punctuation gives false.
        return string.matches("^[\u4E00-\u9FFF\uFF00-\uFFEF]+$");
    }

    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        String bigStr;
        try {
            // Parsing through BigDecimal rejects null, blank and malformed text. The regex then
            // rejects canonical forms that keep an exponent: "1.5e1" becomes "15" and passes,
            // while "1e2" stays "1E+2" and fails; "+5" becomes "5" and passes.
            bigStr = new BigDecimal(str).toString();
        } catch (Exception e) {
            return false;
        }
        Matcher isNum = pattern.matcher(bigStr);
        return isNum.matches();
    }
}
