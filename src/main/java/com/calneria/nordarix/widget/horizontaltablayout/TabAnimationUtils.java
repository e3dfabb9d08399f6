/*
 * Provides shared interpolator instances, created once and reused, plus linear interpolation
 * helpers and a no-op listener base for the tab layout's animations.
 */
package com.calneria.nordarix.widget.horizontaltablayout;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

class TabAnimationUtils {
    static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    static final Interpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    static final Interpolator FAST_OUT_LINEAR_IN_INTERPOLATOR = new FastOutLinearInInterpolator();
    static final Interpolator LINEAR_OUT_SLOW_IN_INTERPOLATOR = new LinearOutSlowInInterpolator();
    static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Fraction 0 gives start, 1 gives end, and values outside that range extrapolate; for example,
     * lerp(10, 20, 0.25) = 12.5.
     */
    static float lerp(float start, float end, float fraction) {
        return start + fraction * (end - start);
    }

    /**
     * Rounds only the offset. Math.round rounds halves upward, so lerpInt(0, 10, 0.25) = 3 but
     * lerpInt(10, 0, 0.25) = 10 + round(-2.5) = 8.
     */
    static int lerpInt(int start, int end, float fraction) {
        return start + Math.round(fraction * (float) (end - start));
    }

    /**
     * Subclasses override only the callbacks they need.
     */
    static class EmptyAnimationListener implements Animation.AnimationListener {
        public void onAnimationEnd(Animation animation) {
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }

        EmptyAnimationListener() {
        }
    }
}
