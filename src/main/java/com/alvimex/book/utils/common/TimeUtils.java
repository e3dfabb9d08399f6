/*
 * Converts timestamps into elapsed time: millisSince parses a string with the given pattern and
 * subtracts it from the current clock, and formatDuration renders a millisecond count as a
 * zero-padded clock string.
 */
package com.alvimex.book.utils.common;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    // 计算指定时间距离当前的毫秒差
    public static long millisSince(String time,String pattern){
       DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            Date eventDate = dateFormat.parse(time);
            Date now = new Date();
            return now.getTime() - eventDate.getTime();
        } catch (ParseException e) {
           e.printStackTrace();
        }
        // Returned when parsing fails, so it cannot be told apart from a time exactly equal to
        // now.
        return 0;
    }

    public static String formatDuration(long millis) {
        // Zero, negative and sub-second inputs all print as "00:00".
        if (millis <= 0) {
            return "00:00";
        }

        StringBuilder sb = new StringBuilder();

        // 计算小时数
        long hours = millis / (1000 * 60 * 60);
        // Example: 3,725,000 ms gives "01:02:05"; under one hour the hour field is omitted, so
        // 65,000 ms gives "01:05".
        if (hours > 0) {
            sb.append(String.format(Locale.CHINA, "%02d", hours));
            sb.append(":");
        }

        // 计算分钟数
        long remainingMillis = millis % (1000 * 60 * 60);
        long minutes = remainingMillis / (1000 * 60);
        if (minutes > 0) {
            sb.append(String.format(Locale.CHINA, "%02d", minutes));
            sb.append(":");
        } else {
            sb.append("00:");
        }

        // 计算秒数
        remainingMillis = remainingMillis % (1000 * 60);
        long seconds = remainingMillis / 1000;
        if (seconds > 0) {
            sb.append(String.format(Locale.CHINA, "%02d", seconds));
        } else {
            sb.append("00");
        }

        return sb.toString();
    }

}
