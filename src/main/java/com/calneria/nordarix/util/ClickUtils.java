/*
 * Debounces clicks through one shared timestamp: calls within 800 ms of the last accepted one
 * return true and leave it unchanged.
 */
package com.calneria.nordarix.util;

public class ClickUtils {

    private static long LAST_CLICK_TIME = 0L;

    public static boolean isFastDoubleClick() {
        if (System.currentTimeMillis() - LAST_CLICK_TIME > 800) {
           LAST_CLICK_TIME = System.currentTimeMillis();
            return false;
        }
        return true;
    }

}
