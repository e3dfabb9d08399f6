/*
 * Stand-in for GSYVideoPlayer 7.x (com.shuyu, not served by any registry): a player view that can
 * show its video in a full window: a new player of the same class (it needs a (Context)
 * constructor) laid over the activity's content, that takes over the playing video and hands it
 * back on leaving (GSYVideoManager.backFromWindowFull, its back or full-screen button).
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public abstract class GSYVideoPlayer extends GSYVideoControlView {
    /** Id of the full-window player in the activity's content. */
    public static final int FULLSCREEN_ID = View.generateViewId();

    /** In the full window: the player it came from. */
    protected GSYVideoPlayer mOriginPlayer;
    private boolean mHidActionBar;
    private boolean mHidStatusBar;

    public GSYVideoPlayer(Context context) {
        super(context);
    }

    public GSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static ViewGroup contentOf(Context context) {
        Activity activity = GSYVideoManager.scanForActivity(context);
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** The full-window player showing in this player's activity, or null. */
    public GSYVideoPlayer getFullWindowPlayer() {
        ViewGroup content = contentOf(getContext());
        View full = content == null ? null : content.findViewById(FULLSCREEN_ID);
        return full instanceof GSYVideoPlayer ? (GSYVideoPlayer) full : null;
    }

    private static void showBars(Activity activity, boolean actionBar, boolean statusBar, boolean show) {
        if (statusBar) {
            if (show) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        if (actionBar && activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                if (show) {
                    bar.show();
                } else {
                    bar.hide();
                }
            }
        }
    }

    /** Shows this player's video in a full window, hiding the action bar / status bar as asked. */
    public GSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = GSYVideoManager.scanForActivity(context);
        ViewGroup content = contentOf(context);
        if (content == null) {
            return null;
        }
        GSYVideoPlayer old = getFullWindowPlayer();
        if (old != null) {
            content.removeView(old);
        }
        GSYVideoPlayer full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        full.setId(FULLSCREEN_ID);
        full.mIfCurrentIsFullscreen = true;
        full.mOriginPlayer = this;
        full.mHidActionBar = actionBar;
        full.mHidStatusBar = statusBar;
        full.mUrl = mUrl;
        full.mTitle = mTitle;
        full.mCache = mCache;
        full.mMapHeadData = mMapHeadData;
        full.mVideoAllCallBack = mVideoAllCallBack;
        full.mGSYVideoProgressListener = mGSYVideoProgressListener;
        full.mLockClickListener = mLockClickListener;
        full.mSpeed = mSpeed;
        full.mSeekOnStart = mSeekOnStart;
        full.mBufferPoint = mBufferPoint;
        full.mTitleTextView.setText(mTitle);
        full.mTitleTextView.setVisibility(VISIBLE);
        full.mBackButton.setVisibility(VISIBLE);
        full.mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GSYVideoManager.backFromWindowFull(v.getContext());
            }
        });
        full.setNeedLockFull(mNeedLockFull);
        content.addView(full, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showBars(activity, actionBar, statusBar, false);
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setListener(full);
            GSYVideoManager.instance().setDisplay(full.mSurface);
        }
        full.setStateAndUi(mCurrentState);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onEnterFullscreen(mUrl, mTitle, full);
        }
        return full;
    }

    /** Called on the full-window player: removes it and hands the video back to its origin. */
    public void clearFullscreenLayout() {
        if (!mIfCurrentIsFullscreen) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        Activity activity = GSYVideoManager.scanForActivity(getContext());
        if (activity != null) {
            showBars(activity, mHidActionBar, mHidStatusBar, true);
        }
        GSYVideoPlayer origin = mOriginPlayer;
        if (origin == null) {
            return;
        }
        origin.mUrl = mUrl;
        origin.mTitle = mTitle;
        origin.mSpeed = mSpeed;
        origin.mTitleTextView.setText(mTitle);
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().setListener(origin);
            GSYVideoManager.instance().setDisplay(origin.mSurface);
        }
        origin.setStateAndUi(mCurrentState);
        if (mVideoAllCallBack != null) {
            mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle, origin);
        }
    }

    @Override
    protected void onFullscreenClick() {
        if (mIfCurrentIsFullscreen) {
            clearFullscreenLayout();
        } else {
            startWindowFullscreen(getContext(), true, true);
        }
    }

    /** Stops and frees the video if this player shows it. */
    public void release() {
        if (isCurrentMediaListener()) {
            GSYVideoManager.instance().releaseMediaPlayer();
            GSYVideoManager.instance().setListener(null);
        }
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Landscape shows the full window, portrait leaves it. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getFullWindowPlayer() == null) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }
}
