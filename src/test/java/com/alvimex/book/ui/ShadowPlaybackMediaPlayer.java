/*
 * Shadows MediaPlayer for Robolectric so that playback params passed to setPlaybackParams come
 * back from getPlaybackParams, instead of none.
 */
package com.alvimex.book.ui;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/** MediaPlayer with playback params (speed) as on a device; Robolectric's returns none. */
@Implements(MediaPlayer.class)
public class ShadowPlaybackMediaPlayer extends ShadowMediaPlayer {
    /**
     * Starts at speed 1 until a caller sets other params.
     */
    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
