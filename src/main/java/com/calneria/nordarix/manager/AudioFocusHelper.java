/*
 * Requests transient audio focus on the music stream for a caller's playback and passes focus
 * changes on to its PlaybackControl. The AudioManager and the listener are created lazily on the
 * first requestFocus call and reused afterwards. The listener captures the control from that first
 * call, so every later focus event goes to that control. On any kind of loss the listener pauses
 * playback and gives up focus itself; on any kind of gain it starts playback again.
 */
package com.calneria.nordarix.manager;

import android.content.Context;
import android.media.AudioManager;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;

/**
 * The class used for focusing music play when there are multiple music are working
 */

public class AudioFocusHelper {

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Does nothing until requestFocus has run, because both fields start out null.
     */
    public void abandonFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public int requestFocus(final PlaybackControl control) {
        if (audioManager == null) {
            audioManager = (AudioManager) SPUtils.getApp().getSystemService(Context.AUDIO_SERVICE);
        }
        if (focusListener == null) {
            // create OnAudioFocusChangeListener
            focusListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogUtils.e("CHAI","focusChange----->"+focusChange);
                    // All three loss kinds are handled the same way, so even a duck request pauses
                    // playback instead of lowering the volume.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            control.pause();
                            // Once focus is abandoned, no gain callback arrives for this request,
                            // so playback resumes only after requestFocus is called again.
                            audioManager.abandonAudioFocus(focusListener);
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                            control.start();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        // Returns the AudioManager request result code unchanged so the caller can decide whether
        // to start playing.
        return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public interface PlaybackControl {
        void start();

        void pause();
    }
}
