/*
 * Converts between px and sp using the display's scaledDensity, and between px and dp using
 * density. Each result is rounded by adding 0.5 and then truncating to int.
 */
package com.alvimex.book.view.guideview;

import android.content.Context;

public class DimenUtil {

    public static int sp2px(final Context ct, final float spValue) {
        final float fontScale = ct.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        // Example: 14 sp at a scaledDensity of 3.0 gives (int)(42 + 0.5) = 42. Adding 0.5 rounds
        // half up only for non-negative values.
        return (int) (spValue * fontScale + 0.5f);
    }

    // 将px值转换为sp值，保证文字大小不变
    public static int px2sp(final Context ct, final float pxValue) {
        final float fontScale = ct.getApplicationContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    public static int dp2px(final Context ct, final float dipValue) {
        // Despite its name, fontScale holds density here, not scaledDensity.
        final float fontScale = ct.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * fontScale + 0.5f);
    }

    public static int px2dp(final Context ct, final float pxValue) {
        final float fontScale = ct.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / fontScale + 0.5f);
    }



}
