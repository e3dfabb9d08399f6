/*
 * Contract for a playback engine: queueing resources, play and pause, previous and next, loop
 * range, repeat mode, speed and listener registration. Most commands return whether they
 * succeeded.
 */
package com.alvimex.book.player;

import androidx.annotation.Nullable;

import java.util.List;

public interface PlayerControl {

    void addListener(PlayerListener playerListener);
    void removeListener(PlayerListener playerListener);
    boolean addResource(MediaResource resource);
    boolean setPlaylist(List<MediaResource> resources, int startIndex);
    boolean pause();
    boolean play();
    void setRepeatMode(int repeatMode);
    boolean setLoopRange(long startPosition, long endPosition);
    boolean setSpeed(float speed);
    MediaResource getResource(int mode);
    float getSpeed();
    int getPlayMode();
    boolean playPrevious();
    boolean playNext();
    boolean isPlaying();
    void release();

    /**
     * Events for pausing, stopping, progress as current and duration, track changes, start and
     * completion; arguments marked Nullable may be null.
     */
    interface PlayerListener {
        void onResourcePausing(@Nullable MediaResource resource);

        void onResourceStopped(MediaResource resource);

        void onProgressChanged(int current, int duration);

        void onPreviousResource(MediaResource resource);

        void onResourceStarted(MediaResource resource, int duration);

        void onResourceCompleted(@Nullable MediaResource resource);

        void onNextResource(MediaResource resource);

    }
}
