package com.alvimex.book.player;

import java.util.List;

public interface IPlayback {

    /**
     * Takes one of the PlayMode constants.
     */
    void setPlayMode(@PlayMode int playMode);

    /**
     * Same as {@link android.media.MediaPlayer#start()}
     */
    boolean play();

    /**
     * Same as {@link android.media.MediaPlayer#pause()}
     */
    boolean pause();

    /**
     * Same as {@link android.media.MediaPlayer#seekTo(int)}
     */
    boolean seekTo(long startPickTimeMillis, long endPickTimeMillis);

    /**
     * Play next if exist.
     */
    boolean playNext();

    /**
     * Play last if exist.
     */
    boolean playLast();

    /**
     * Play specific music.
     */
    boolean play(IResource item);

    boolean play(List<IResource> resources, int currentIndex);

    int getPlayMode();

    /**
     * Return current play music.
     */
    IResource getPlayingResource(int offset);

    /**
     * Whether playing now.
     */
    boolean isPlaying();

    /**
     * Callbacks stay registered until unregisterCallback or removeCallbacks is called.
     */
    void registerCallback(Callback callback);

    void unregisterCallback(Callback callback);

    /**
     * remove all callbacks.
     */
    void removeCallbacks();

    /**
     * Receives playback events for the resource involved, including a pause caused by a missing
     * permission.
     */
    interface Callback {
        /**
         * Start event
         */
        void onPlayStart(IResource item, int flag);

        /**
         * On playing finished.
         */
        void onComplete(IResource item);

        /**
         * On music paused.
         */
        void onPause(IResource item);

        /**
         * on Play next.
         */
        void onPlayNext(IResource item);

        /**
         * on Play previous.
         */
        void onPlayPre(IResource item);

        /**
         * on paused for missing permission.
         */
        void onPauseForPermission(IResource item);

        /**
         * for play progress
         */
        void onPlayProgress(int ct, int d);
    }
}
