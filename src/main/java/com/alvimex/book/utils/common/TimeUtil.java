/*
 * Time helpers: the milliseconds elapsed since a formatted timestamp, and a clock-style string for
 * a millisecond duration.
 */
package com.alvimex.book.utils.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <pre>
 *     desc   : 时间差转换工具类
 * </pre>
 */
public class TimeUtil {

    /**
     * @param earlierTime -- 之前的时间字符串
     * @param time_Format -- 时间格式
     * @return 当前时间与之前时间的差，以毫秒计；解析失败时返回 0
     */
    public static long getTimeInterval(String earlierTime, String time_Format){
        long timeInterval = 0;
        // An invalid pattern makes this constructor throw IllegalArgumentException, which is not
        // caught here.
        SimpleDateFormat format = new SimpleDateFormat(time_Format, Locale.CHINA);
        try {
            Date d1 = format.parse(earlierTime);  //之前时间
            Date d2 = new Date();  //当前时间
            // A timestamp in the future gives a negative result; a parse failure leaves the result
            // at 0.
            timeInterval = d2.getTime() - d1.getTime();  // 时间差，如果要转换为秒,除以 1000 即可
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeInterval;
    }

    /**
     * 毫秒转 时分秒
     */
    public static String millisToStringShort(long millis) {
        if (millis <= 0) return "00:00";
        StringBuilder time = new StringBuilder();
        // Example: 3725000 ms gives hour 1, minute 2, second 5, so "01:02:05"; under an hour the
        // hour field is dropped, giving "MM:SS", and a positive value under one second yields
        // "00:00".
        long hour = millis / (1000 * 60 * 60);
        if (hour > 0) {
            time.append(String.format(Locale.CHINA, "%02d", hour)).append(":");
        }
        long minute = (millis % (1000 * 60 * 60)) / (1000 * 60);
        if (minute > 0) {
            time.append(String.format(Locale.CHINA, "%02d", minute)).append(":");
        } else {
            time.append("00:");
        }
        long second = (millis % (1000 * 60 * 60) % (1000 * 60)) / 1000;
        if (second > 0) {
            time.append(String.format(Locale.CHINA, "%02d", second));
        } else {
            time.append("00");
        }
        return time.toString();
    }

}
