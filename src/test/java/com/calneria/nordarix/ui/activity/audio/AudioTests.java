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
        // every track url plays 4 s of audio, prepared at once
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        StartTest.afterConsent();
    }

    public static String texts(Activity activity) {
        return StartTest.texts(activity.getWindow().getDecorView());
    }
}
