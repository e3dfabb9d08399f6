/*
 * Declares the control calls that PlaybackService implements by forwarding to TrackPlayer,
 * together with two callback interfaces. PlaybackService also implements PlayerEventListener
 * itself, registering with the engine so that playback events rebuild its notification.
 * PlaybackStateListener carries sleep timer events.
 */
package com.calneria.nordarix.player;

import androidx.annotation.Nullable;

import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

/**
 * 播放器控制借口
 */
public interface PlayerControl {

    boolean setPlaylistAndPlay(XMLYTrackList data);

    boolean playIndex(int playIndex);

    PlayMode getPlayMode();

    float getSpeed();

    boolean playPrevious();

    long getDuration();

    int getProgress();

    void clearListeners();

    boolean playNext();

    boolean isPlaying();

    void setSpeed(float speed);

    void setPlaylist(XMLYTrackList list);

    void fastReverse();

    XMLYTrack getCurrentTrack();

    boolean pause();

    boolean play();

    void fastForward();

    void setPlayMode(PlayMode playMode);

    void release();

    boolean seekTo(int ms);

    /**
     * Listeners added here receive the PlayerEventListener callbacks below.
     */
    void addListener(PlayerEventListener playerEventListener);


    void clearPlaylist();


    void setTrackList(List<XMLYTrack> tracks);

    /**
     * PlaybackService calls this with itself when its notification is closed.
     */
    void removeListener(PlayerEventListener listener);

    XMLYTrackList getPlaylist();

    boolean playPlaylistAt(XMLYTrackList data, int playIndex);

    boolean playTrack(XMLYTrack track);


    /**
     * Sleep timer events from PlayerManager: reset, start, and each tick with what remains.
     */
    interface PlaybackStateListener {

        void onTimerReset();

        void onTimerStarted();

        void onTimerTick(int mode, long remaining);
    }

    /**
     * 播放器支持的事件监听
     */
    interface PlayerEventListener {

        void onProgressChanged(int position, int duration);

        void onSpeedChanged(float speedChange);

        /**
         * The track passed to these callbacks may be null; PlaybackService reads the current track
         * from the engine instead.
         */
        void onNextTrack(@Nullable XMLYTrack track);

        void onPreviousTrack(@Nullable XMLYTrack track);

        void onTrackComplete(@Nullable XMLYTrack track);

        void onTrackStarted(@Nullable XMLYTrack track, String albumTitle);

        /**
         * PlaybackService answers this with a forced notification rebuild.
         */
        void onPlayStateChanged(boolean playWhenReady);

    }

}
