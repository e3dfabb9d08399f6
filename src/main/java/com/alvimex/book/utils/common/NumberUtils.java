/*
 * Static helpers for numbers held as text: formatting counts with Chinese units, random
 * alphanumeric strings, uppercase hex conversion, and the numeric-string test that formatCount
 * relies on.
 */
package com.alvimex.book.utils.common;

import java.math.BigDecimal;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {
    /**
     * 格式化数字
     *
     * @param cnt         数字，单位(个)
     * @param isShortForm 是否为简短形式，若为true则大于等于1000则返回999+；若为false则根据大小不同以万或亿为单位表示
     * @return String 格式化后的字符串
     */
    public static String formatCount(String cnt, Boolean isShortForm) {
        StringBuilder sb = new StringBuilder();
        // Anything isNumeric rejects, null included, formats as "0".
        if (!isNumeric(cnt)) {
            return "0";
        }
        if (isShortForm == null) {
            isShortForm = false;
        }
        BigDecimal bdMax = new BigDecimal("1000");
        BigDecimal bdW = new BigDecimal("10000");
        BigDecimal bdZ = new BigDecimal("100000000");
        BigDecimal src = new BigDecimal(cnt);
        // Short form caps at "999+" for 1000 and above. Smaller values come back exactly as
        // passed, so "0012" stays "0012".
        if (isShortForm) {
            if (src.compareTo(bdMax) == 0) {
                return "999+";
            } else if (src.compareTo(bdMax) > 0) {
                return "999+";
            } else {
                return cnt;
            }
        }
        String result = "";
        String unit = "";
        // 小于一万时原样输出
        if (src.compareTo(bdW) < 0) {
            sb.append(src.toString());
        } else if ((src.compareTo(bdW) == 0 && src.compareTo(bdW) > 0) || (src.compareTo(bdZ) < 0)) {
            // Values from 10000 below 100000000 are shown in 万, larger ones in 亿. Dividing by a
            // power of ten always terminates, so divide without a scale does not throw here.
            result = src.divide(bdW).toString();
            unit = "万";
        } else if (src.compareTo(bdZ) == 0 || src.compareTo(bdZ) > 0) {
            result = src.divide(bdZ).toString();
            unit = "亿";
        }
        if (!"".equals(result)) {
            // Keeps one decimal digit by truncation and drops it when it is 0. For example, 12345
            // gives 1.2345, shown as "1.2万"; 12999 also gives "1.2万"; 20500 gives 2.05, shown as
            // "2万"; 150000000 gives "1.5亿".
            int pointPos = result.indexOf(".");
            if (pointPos == -1) {
                sb.append(result).append(unit);
            } else if (!(result.substring(pointPos + 1, pointPos + 2)).equals("0")) {
                sb.append(result.substring(0, pointPos + 2)).append(unit);
            } else {
                sb.append(result.substring(0, pointPos)).append(unit);
            }
        }
        if (sb.length() == 0) {
            sb.append("0");
        }
        return sb.toString();
    }


    /**
     * Each character is drawn from the 62 letters and digits with java.util.Random.
     */
    public static String randomString(final int length) {
        Random Rand = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(Rand.nextInt(62)));
        }
        return sb.toString();
    }


    /**
     * Builds uppercase hex digits least significant first, then reverses them, so 255 gives "FF";
     * 0 gives an empty string because the loop never runs.
     */
    public static String toHex(int ten) {
        int temp = ten;
        StringBuilder sbHex = new StringBuilder(8);
        char hexChar[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                '9', 'A',
                'B', 'C', 'D', 'E',
                'F'};
        while (temp != 0) {
            int value = temp % 16;
            sbHex.append(hexChar[value]);
            temp /= 16;
        }
        return sbHex.reverse().toString();
    }

    /**
     * Parses with BigDecimal first, so null or unparsable text returns false. The regex then runs
     * on BigDecimal's own text, which fails for values it prints in exponent form; for example,
     * "1e3" prints as "1E+3" and is rejected.
     */
    public static boolean isNumeric(String str) {
        //判断数字的正则表达式
        Pattern pattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");
        String bigStr;
        try {
            bigStr = new BigDecimal(str).toString();
        } catch (Exception e) {
            return false;
        }
        Matcher isNum = pattern.matcher(bigStr);
        return isNum.matches();
    }


}
