/*
 * Stand-in for GSYVideoPlayer 7.x (com.shuyu, not served by any registry): the playing part of a
 * player view. Shows the video of GSYVideoManager's MediaPlayer on a TextureView fitted by
 * GSYVideoType, keeps the play state, plays (setUp + startPlayLogic), pauses and resumes, seeks on
 * start, applies the speed, and reports events to the VideoAllCallBack and progress to the
 * GSYVideoProgressListener.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the play state and shows the kernel's video on a single TextureView. The library renders
 * through its own render views and keeps more states than the six defined here.
 */
public abstract class GSYVideoView extends FrameLayout {
    /**
     * The library also defines CURRENT_STATE_PLAYING_BUFFERING_START as 3 for buffering during
     * play. This stub has no such state, so buffering never changes mCurrentState here, and code
     * testing for 3 never matches.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle;
    protected boolean mCache;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;
    protected long mSeekOnStart = -1;
    protected float mSpeed = 1f;
    protected int mBufferPoint;
    protected boolean mIfCurrentIsFullscreen;
    protected final FrameLayout mTextureViewContainer;
    protected final TextureView mTextureView;
    protected Surface mSurface;
    private int mVideoWidth, mVideoHeight;
    private int mPausePosition;

    /** Reports progress every second while playing. */
    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
            if (mCurrentState != CURRENT_STATE_PLAYING || player == null || !isCurrentMediaListener()) {
                return;
            }
            if (mGSYVideoProgressListener != null) {
                int position = player.getCurrentPosition();
                int duration = player.getDuration();
                int progress = duration > 0 ? (int) (position * 100L / duration) : 0;
                mGSYVideoProgressListener.onProgress(progress, mBufferPoint, position, duration);
            }
            postDelayed(this, 1000);
        }
    };

    public GSYVideoView(Context context) {
        this(context, null);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextureViewContainer = new FrameLayout(context);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                mSurface = new Surface(texture);
                if (isCurrentMediaListener()) {
                    GSYVideoManager.instance().setDisplay(mSurface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (isCurrentMediaListener()) {
                    GSYVideoManager.instance().setDisplay(null);
                }
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        mTextureViewContainer.addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(mTextureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected boolean isCurrentMediaListener() {
        return GSYVideoManager.instance().listener() == this;
    }

    /** Sets the video; false when that url is already playing here. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        if (isInPlayingState() && url != null && url.equals(mUrl)) {
            return false;
        }
        if (isCurrentMediaListener() && isInPlayingState()) {
            GSYVideoManager.instance().releaseMediaPlayer();
        }
        mUrl = url;
        mCache = cacheWithPlay;
        mTitle = title;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    /** Prepares the video set by setUp and plays it once prepared. */
    public void startPlayLogic() {
        if (mUrl == null || mUrl.isEmpty()) {
            return;
        }
        setStateAndUi(CURRENT_STATE_PREPAREING);
        GSYVideoManager.instance().prepare(this, mUrl, mMapHeadData);
        if (mSurface != null && mCurrentState == CURRENT_STATE_PREPAREING) {
            GSYVideoManager.instance().setDisplay(mSurface);
        }
    }

    public void onPrepared() {
        if (mCurrentState != CURRENT_STATE_PREPAREING) {
            return;
        }
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        if (player == null) {
            return;
        }
        if (mSeekOnStart > 0) {
            player.seekTo((int) mSeekOnStart);
            mSeekOnStart = -1;
        }
        player.start();
        applySpeed(player);
        setStateAndUi(CURRENT_STATE_PLAYING);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPrepared(mUrl, mTitle, this);
        }
    }

    public void onAutoCompletion() {
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onAutoComplete(mUrl, mTitle, this);
        }
    }

    public void onError(int what, int extra) {
        GSYVideoManager.instance().releaseMediaPlayer();
        setStateAndUi(CURRENT_STATE_ERROR);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
        }
    }

    public void onBufferingUpdate(int percent) {
        mBufferPoint = percent;
    }

    public void onVideoSizeChanged(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    public void onVideoPause() {
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && player != null && isCurrentMediaListener()) {
            player.pause();
            mPausePosition = player.getCurrentPosition();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    /** Resumes a paused video; with seek it first goes back to where it paused. */
    public void onVideoResume(boolean seek) {
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PAUSE && player != null && isCurrentMediaListener()) {
            if (seek) {
                player.seekTo(mPausePosition);
            }
            player.start();
            applySpeed(player);
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /** Position in ms while playing or paused, else 0. */
    public int getCurrentPositionWhenPlaying() {
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        if ((mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PAUSE)
                && player != null && isCurrentMediaListener()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PREPAREING || mCurrentState == CURRENT_STATE_PLAYING
                || mCurrentState == CURRENT_STATE_PAUSE;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public float getSpeed() {
        return mSpeed;
    }

    /** Playback speed, applied now if playing and kept for later plays. */
    public void setSpeed(float speed) {
        mSpeed = speed;
        MediaPlayer player = GSYVideoManager.instance().getMediaPlayer();
        if (mCurrentState == CURRENT_STATE_PLAYING && player != null && isCurrentMediaListener()) {
            applySpeed(player);
        }
    }

    private void applySpeed(MediaPlayer player) {
        if (mSpeed == 1f) {
            return;
        }
        try {
            player.setPlaybackParams(player.getPlaybackParams().setSpeed(mSpeed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            // the player refuses this speed; it keeps playing at its own
        }
    }

    public void setMapHeadData(Map<String, String> mapHeadData) {
        mMapHeadData = mapHeadData == null ? new HashMap<String, String>() : mapHeadData;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    /** Sets the state; the subclass shows it. Progress is reported while playing. */
    protected void setStateAndUi(int state) {
        mCurrentState = state;
        removeCallbacks(mProgressTask);
        if (state == CURRENT_STATE_PLAYING) {
            post(mProgressTask);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mProgressTask);
        super.onDetachedFromWindow();
    }

    /** Fits the picture into the view: 16:9, 4:3 or the video's own ratio (GSYVideoType). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        float ratio;
        switch (GSYVideoType.getShowType()) {
            case GSYVideoType.SCREEN_TYPE_16_9:
                ratio = 16f / 9f;
                break;
            case GSYVideoType.SCREEN_TYPE_4_3:
                ratio = 4f / 3f;
                break;
            // Any other show type falls back to the video's own ratio here. The library also fits
            // the picture by further types, such as cropping to fill (SCREEN_TYPE_FULL) or
            // stretching to fill (SCREEN_MATCH_FULL).
            default:
                ratio = mVideoWidth > 0 && mVideoHeight > 0 ? (float) mVideoWidth / mVideoHeight : 0;
        }
        LayoutParams lp = (LayoutParams) mTextureView.getLayoutParams();
        if (ratio <= 0 || width == 0 || height == 0) {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
        } else if (width / (float) height > ratio) {
            lp.height = height;
            lp.width = (int) (height * ratio);
        } else {
            lp.width = width;
            lp.height = (int) (width / ratio);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
