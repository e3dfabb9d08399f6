/*
 * Requests and releases transient audio focus on the music stream, lazily getting the AudioManager
 * from the application context. A single focus listener relays focus changes to an AudioListener:
 * any kind of loss pauses playback and abandons focus, and any kind of gain starts playback.
 * Because the listener is created only once, it keeps the AudioListener passed to the first
 * request, and later calls reuse it.
 */
package com.alvimex.book.player;

import android.content.Context;
import android.media.AudioManager;

import com.alvimex.book.utils.common.SPUtils;

/**
 * 音频焦点管理
 */
public class AudioFocusManager {

    //音频焦点管理
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * 请求音频焦点
     *
     * @return 音频焦点请求的结果，为以下值中的一个：
     * * <ul>
     * *   <li>{@link android.media.AudioManager#AUDIOFOCUS_REQUEST_FAILED AUDIOFOCUS_REQUEST_FAILED}</li>
     * *   <li>{@link android.media.AudioManager#AUDIOFOCUS_REQUEST_GRANTED AUDIOFOCUS_REQUEST_GRANTED}</li>
     * * </ul>
     */
    public int requestTheAudioFocus(AudioListener audioListener) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) SPUtils.getApp().getSystemService(Context.AUDIO_SERVICE);
        }
        if (mAudioFocusChangeListener == null) {
            //监听焦点的取得与失去
            mAudioFocusChangeListener = focusChange -> {
                switch (focusChange) {
                    //长时间失去焦点，释放
                    case AudioManager.AUDIOFOCUS_LOSS:
                        //短时间失去焦点
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        //短时间失去焦点，可以降低声音
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Focus is abandoned even on a duck-only loss, so the listener gets no
                        // further changes until focus is requested again.
                        audioListener.pause();
                        mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        //取得焦点
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                        audioListener.start();
                        break;
                }
            };
        }
        // Returns the system's result code directly; the listener passed here is the one created
        // above.
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * 释放音频焦点
     */
    public void releaseTheAudioFocus() {
        // Does nothing if focus was never requested, because both fields are still null.
        if (mAudioManager != null && mAudioFocusChangeListener != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }
    }

    public interface AudioListener {

        //暂停播放
        void pause();

        //开启播放
        void start();
    }
}
