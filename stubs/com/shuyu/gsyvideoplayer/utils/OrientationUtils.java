/*
 * Stand-in for GSYVideoPlayer 7.x (not served by any registry): turns the activity between portrait
 * and landscape, on a click (resolveByClick) or, while enabled, when the device is turned.
 */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

public class OrientationUtils {
    private final Activity mActivity;
    private final OrientationEventListener mOrientationEventListener;
    private boolean mEnable = true;
    private boolean mLandscape;

    public OrientationUtils(Activity activity, GSYVideoPlayer player) {
        mActivity = activity;
        mOrientationEventListener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (!mEnable || rotation == ORIENTATION_UNKNOWN) {
                    return;
                }
                if (rotation <= 30 || rotation >= 330) {
                    if (mLandscape) {
                        setLandscape(false, false);
                    }
                } else if (rotation >= 230 && rotation <= 310) {
                    setLandscape(true, false);
                } else if (rotation >= 50 && rotation <= 130) {
                    setLandscape(true, true);
                }
            }
        };
        mOrientationEventListener.enable();
    }

    private void setLandscape(boolean landscape, boolean reverse) {
        mLandscape = landscape;
        mActivity.setRequestedOrientation(!landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Follow the device's turning or not. */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable) {
            mOrientationEventListener.enable();
        } else {
            mOrientationEventListener.disable();
        }
    }

    /** Landscape when portrait and the other way round. */
    public void resolveByClick() {
        setLandscape(!mLandscape, false);
    }

    /** Back to portrait, if landscape. */
    public void backToProtVideo() {
        if (mLandscape) {
            setLandscape(false, false);
        }
    }

    public void releaseListener() {
        mOrientationEventListener.disable();
    }
}
