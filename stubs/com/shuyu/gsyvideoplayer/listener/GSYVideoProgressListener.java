/*
 * Stand-in for GSYVideoPlayer 7.x (not served by any registry): playback progress while playing
 * (progress and buffered in percent, position and duration in ms).
 */
package com.shuyu.gsyvideoplayer.listener;

public interface GSYVideoProgressListener {
    void onProgress(int progress, int secProgress, int currentPosition, int duration);
}
