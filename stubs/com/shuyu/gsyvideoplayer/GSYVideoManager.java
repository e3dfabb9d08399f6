/*
 * Stand-in for GSYVideoPlayer 7.x (com.shuyu, not served by any registry): holds the one
 * android.media.MediaPlayer all player views share, and passes its events to the view that
 * currently shows it (the normal or the full-window player).
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.io.IOException;
import java.util.Map;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;

    private MediaPlayer mMediaPlayer;
    private GSYVideoView mListener;
    private Surface mSurface;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) {
            sInstance = new GSYVideoManager();
        }
        return sInstance;
    }

    /** Leaves the full-window player of the activity, if one shows; true if it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = scanForActivity(context);
        if (activity == null) {
            return false;
        }
        View full = ((ViewGroup) activity.findViewById(android.R.id.content)).findViewById(GSYVideoPlayer.FULLSCREEN_ID);
        if (full instanceof GSYVideoPlayer) {
            ((GSYVideoPlayer) full).clearFullscreenLayout();
            return true;
        }
        return false;
    }

    public static Activity scanForActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** This stand-in plays straight from the source and keeps no cache, so there is nothing to clear. */
    public void clearAllDefaultCache(Context context) {
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    public GSYVideoView listener() {
        return mListener;
    }

    /** Hands the playing video to another view (entering or leaving the full window). */
    public void setListener(GSYVideoView listener) {
        mListener = listener;
    }

    public void setDisplay(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    /** Starts preparing url for view; its events go to the current listener. */
    public void prepare(GSYVideoView view, String url, Map<String, String> headers) {
        releaseMediaPlayer();
        mListener = view;
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        Events events = new Events();
        player.setOnPreparedListener(events);
        player.setOnCompletionListener(events);
        player.setOnErrorListener(events);
        player.setOnBufferingUpdateListener(events);
        player.setOnVideoSizeChangedListener(events);
        try {
            player.setDataSource(view.getContext(), Uri.parse(url), headers);
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releaseMediaPlayer();
            view.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            MediaPlayer player = mMediaPlayer;
            mMediaPlayer = null;
            player.release();
        }
    }

    /** Passes the current player's events to the current view. */
    private class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {
        private boolean current(MediaPlayer mp) {
            return mp == mMediaPlayer && mListener != null;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (current(mp)) {
                mListener.onPrepared();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (current(mp)) {
                mListener.onAutoCompletion();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (current(mp)) {
                mListener.onError(what, extra);
            }
            return true;
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (current(mp)) {
                mListener.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (current(mp)) {
                mListener.onVideoSizeChanged(width, height);
            }
        }
    }
}
