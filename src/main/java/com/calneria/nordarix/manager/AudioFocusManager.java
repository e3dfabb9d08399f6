/*
 * Requests transient audio focus on the music stream and forwards focus changes to a caller's
 * AudioListener: any gain calls start, and any loss calls pause and then gives focus up. The
 * AudioManager and the focus listener are created lazily on the first request and reused
 * afterwards, which lets releaseTheAudioFocus abandon that same listener later. Callers request
 * before playing and release when they finish.
 */
package com.calneria.nordarix.manager;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.baselibrary.utils.SPUtils;

/**
 * Description:音频焦点管理
 */

public class AudioFocusManager {
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;


    /**
     * Returns the AudioManager request result, or 0 below API 8. The focus listener is built only
     * on the first call, so later calls keep notifying the AudioListener passed the first time,
     * not a new one.
     */
    public int requestTheAudioFocus(final AudioListener audioListener) {
        if (Build.VERSION.SDK_INT < 8) {
            return 0;
        }
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) SPUtils.getApp().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    LogUtils.e("CHAI", "focusChange----->" + focusChange);
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                            audioListener.start();
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            audioListener.pause();
                            // Focus is abandoned on every loss, so no later gain arrives until
                            // requestTheAudioFocus is called again.
                            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                            break;
                    }
                }
            };
        }
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }


    public void releaseTheAudioFocus() {
        // Does nothing if no request was ever made.
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }

    public interface AudioListener {

        void pause();

        void start();

    }
}
