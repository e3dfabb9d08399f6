/*
 * Requests transient audio focus on the music stream and turns focus changes into start and pause
 * calls on a callback.
 */
package com.alvimex.book.player;

import android.content.Context;
import android.media.AudioManager;

import com.alvimex.book.utils.common.PreferenceHelper;

public class AudioFocusHelper {
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    public AudioFocusHelper() {
    }

    /**
     * Does nothing until requestFocus has created both the AudioManager and the listener.
     */
    public void abandonFocus(){
        if (audioManager != null && afChangeListener != null) {
            audioManager.abandonAudioFocus(afChangeListener);
        }
    }
    
    /**
     * Returns the AudioManager result code for the request. The listener is built only on the
     * first call, so it keeps the callback passed then and later calls reuse it.
     */
    public int requestFocus(PlaybackCallback callback) {
        if (audioManager == null) {
            audioManager = (AudioManager) PreferenceHelper.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }

        if(afChangeListener == null){
            afChangeListener = focusChange -> {
                switch (focusChange) {
                    //获取焦点
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        callback.start();
                        break;
                    //释放焦点
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // On any loss, transient ones included, the callback pauses and the focus
                    // request is abandoned.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        callback.pause();
                        audioManager.abandonAudioFocus(afChangeListener);
                        break;
                }
            };
        }
        
        return audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public interface PlaybackCallback {
        void start();
        void pause();
    }
}
