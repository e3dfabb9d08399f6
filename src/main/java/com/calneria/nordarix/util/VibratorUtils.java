/*
 * Static helpers that drive the system Vibrator, looked up from the application context and
 * cached. Each call does nothing when the service is unavailable, and callers need the VIBRATE
 * permission.
 */
package com.calneria.nordarix.util;

import android.Manifest;
import android.content.Context;
import android.os.Vibrator;

import androidx.annotation.RequiresPermission;

import com.calneria.baselibrary.utils.SPUtils;

public final class VibratorUtils {

    /**
     * Filled on first use by getVibrator; if the lookup returns null it stays null and is tried
     * again on the next call.
     */
    private static Vibrator vibrator;

    private VibratorUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void cancel() {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.cancel();
    }

    private static Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) SPUtils.getApp().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }

    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibrate(final long milliseconds) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.vibrate(milliseconds);
    }

    @RequiresPermission(Manifest.permission.VIBRATE)
    public static void vibratePattern(final long[] pattern, final int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null) return;
        vibrator.vibrate(pattern, repeat);
    }
}
