/*
 * Debounces clicks with one static timestamp shared by every caller in the process.
 */
package com.alvimex.book.utils;

public class ClickGuard {
    private static long lastClickTime = 0;

    /**
     * 是否是快速点击
     *
     * @return 距上次记录的点击不超过 800 毫秒时返回 true
     */
    public static boolean isFastClick() {
        // Only a click more than 800 ms after the last accepted one updates the timestamp, so
        // rapid taps don't extend the window. For taps at 0, 500 and 900 ms, the tap at 500 is
        // fast and the one at 900 is accepted.
        if ((System.currentTimeMillis() - lastClickTime) > 800) {
            lastClickTime = System.currentTimeMillis();
            return false;

        } else {
            return true;
        }
    }

}
