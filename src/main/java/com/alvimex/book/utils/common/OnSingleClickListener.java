/*
 * Wraps View.OnClickListener so that onSingleClick runs only when more than 600 ms of uptime have
 * passed since the previous click on the same listener instance.
 */
package com.alvimex.book.utils.common;

import android.os.SystemClock;
import android.view.View;

/**
 * 防双击三击连续点击
 */

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 600;
    private long mLastClickTime;

    @Override
    public final void onClick(View v) {
        long currentTimeMillis = SystemClock.uptimeMillis();
        long elapsedTime = currentTimeMillis - mLastClickTime;
        // The time is updated even for ignored clicks, so a steady burst of taps under 600 ms
        // apart stays suppressed until a pause.
        mLastClickTime = currentTimeMillis;
        if (elapsedTime <= MIN_CLICK_INTERVAL)
            return;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
