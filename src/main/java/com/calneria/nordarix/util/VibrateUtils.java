/*
 * Passes the vibration length in milliseconds unchanged to VibratorUtils.vibrate.
 */
package com.calneria.nordarix.util;

public class VibrateUtils {

    public static void vibrate(long milliseconds) {
        VibratorUtils.vibrate(milliseconds);
    }
}
