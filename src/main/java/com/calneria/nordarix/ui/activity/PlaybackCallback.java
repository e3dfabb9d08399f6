/*
 * Forwards player events to the owning VideoCourseListActivity3 by writing its package-private
 * fields directly. When a video is prepared, the player is unlocked, rotation is enabled and the
 * activity is marked prepared. Resume events restart the watch-time clock. Entering or leaving
 * fullscreen re-applies the activity's lock flag to whichever player is current. Completion hands
 * off to playNextVideo, and a play error clears currentVideoId.
 */
package com.calneria.nordarix.ui.activity;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.calneria.nordarix.widget.video.LandLayoutVideo;

class PlaybackCallback extends GSYSampleCallBack {

    /**
     * The activity whose orientationUtils, prepared, playStartTime, fullscreenLockEnabled and
     * currentVideoId fields this callback changes; initVideo passes itself in.
     */
    final VideoCourseListActivity3 activity;

    PlaybackCallback(VideoCourseListActivity3 activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        super.onPrepared(url, objects);
        //开始播放了才能旋转，和全屏
        GSYVideoPlayer player = activity.getCurrentPlayer();
        // Clearing the lock here also resets fullscreenLockEnabled, so later fullscreen switches
        // stay unlocked until playNextVideo or showVideoDetail sets the flag again.
        if (player instanceof LandLayoutVideo) {
            ((LandLayoutVideo) player).setLocked(false, null);
            activity.fullscreenLockEnabled = false;
        }
        activity.orientationUtils.setEnable(true);
        activity.prepared = true;
        // Restarts the interval that the progress listener adds to watchedTime, so the gap before
        // playback began is not counted.
        activity.playStartTime = System.currentTimeMillis();
    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {
        super.onClickStartIcon(url, objects);
    }

    @Override
    public void onClickStartError(String url, Object... objects) {
        super.onClickStartError(url, objects);
    }

    @Override
    public void onClickStop(String url, Object... objects) {
        super.onClickStop(url, objects);
        activity.setKeepScreenOn(false);
    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {
        super.onClickStopFullscreen(url, objects);
        activity.setKeepScreenOn(false);
    }

    @Override
    public void onClickResume(String url, Object... objects) {
        super.onClickResume(url, objects);
        activity.playStartTime = System.currentTimeMillis();
    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {
        super.onClickResumeFullscreen(url, objects);
        activity.playStartTime = System.currentTimeMillis();
    }

    @Override
    public void onClickBlank(String url, Object... objects) {
        super.onClickBlank(url, objects);
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
        super.onEnterFullscreen(url, objects);
        // objects[1] is taken as the fullscreen player, and the inline playerView's speed is
        // copied onto it so fullscreen keeps the chosen speed.
        Object videoPlayer = objects[1];
        if (videoPlayer instanceof LandLayoutVideo) {
            float speed = activity.playerView.getSpeed();
            ((LandLayoutVideo) objects[1]).setPlaySpeed(speed);
        }
        GSYVideoPlayer player = activity.getCurrentPlayer();
        if (player instanceof LandLayoutVideo) {
            ((LandLayoutVideo) player).setLocked(activity.fullscreenLockEnabled, v -> {
                activity.goToLogin();
            });
        }
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        super.onQuitFullscreen(url, objects);
        if (activity.orientationUtils != null) {
            activity.orientationUtils.backToProtVideo();
        }
        GSYVideoPlayer player = activity.getCurrentPlayer();
        if (player instanceof LandLayoutVideo) {
            ((LandLayoutVideo) player).setLocked(activity.fullscreenLockEnabled, v -> {
                activity.goToLogin();
            });
        }
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        super.onAutoComplete(url, objects);
        //播放完了，要播放下一个
        activity.playNextVideo();
    }

    @Override
    public void onPlayError(String url, Object... objects) {
        super.onPlayError(url, objects);
        // With the id cleared, playVideo treats the same course as new and requests it again, and
        // onPause records no history for it.
        activity.currentVideoId = null;
    }
}
