package com.calneria.nordarix.ui.activity.audio;

import android.app.Activity;

import com.calneria.nordarix.StartTest;
import com.calneria.nordarix.player.PlayerManager;

import org.robolectric.shadows.ShadowMediaPlayer;

/** Start of the audio tests: the app after consent with a fresh player, whose media loads at once. */
public final class AudioTests {
    private AudioTests() {
    }

    public static void start() {
        PlayerManager.instance = null;
        try {
            java.lang.reflect.Field f = Class.forName("com.calneria.nordarix.player.TrackPlayer").getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // every track url plays 60 s of audio, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        StartTest.afterConsent();
    }

    /** Like TestAccounts.waitFor, but lets the clock run too (the downloader's callbacks are delayed messages). */
    public static boolean waitWithClock(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    public static String texts(Activity activity) {
        return StartTest.texts(activity.getWindow().getDecorView());
    }
}
