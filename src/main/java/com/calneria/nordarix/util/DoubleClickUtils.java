/*
 * Flags a call within 800 ms of the last accepted click. A flagged call doesn't move the shared
 * static timestamp.
 */
package com.calneria.nordarix.util;

public class DoubleClickUtils {

    private static long START_CLICK_TIME;

    public static boolean isDoubleClick() {
        if (System.currentTimeMillis() - START_CLICK_TIME > 800) {
            START_CLICK_TIME = System.currentTimeMillis();
            return false;
        } else {
            return true;
        }
    }
}
