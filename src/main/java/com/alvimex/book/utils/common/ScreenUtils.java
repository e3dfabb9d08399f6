/*
 * Gives the dp-to-pixel and screen-size helpers several names, each forwarding to the inherited
 * dip2px, getScreenWidth or getScreenHeight. Only getShorterSide and getLongerSide compute
 * anything, taking the min or max of the two sides.
 */
package com.alvimex.book.utils.common;

import android.content.Context;

import com.calneria.baselibrary.utils.DensityUtil;

/**
 * The textbook module's names for the same sizes; all in pixels.
 */
public class ScreenUtils extends DensityUtil {

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp(int dp) {
        return dip2px(dp);
    }

    public static int getDefaultWidth() {
        return getScreenWidth();
    }

    public static int getDefaultHeight() {
        return getScreenHeight();
    }

    public static int getAppScreenWidth() {
        return getScreenWidth();
    }

    public static int getContentWidth() {
        return getScreenWidth();
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    /**
     * A 1080 by 2340 screen gives 1080 here and 2340 from getLongerSide, whichever side is
     * reported as the width.
     */
    public static int getShorterSide() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getLongerSide() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }
}
