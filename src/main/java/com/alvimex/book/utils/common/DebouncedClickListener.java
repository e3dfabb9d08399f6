package com.alvimex.book.utils.common;

import android.os.SystemClock;
import android.view.View;

/**
 * 防抖 Click 监听器基类。
 *
 * <p>距上一次点击不超过指定时间间隔的点击会被忽略（防止"抖动点击"）。
 *
 * <p>使用方式：
 * <pre>{@code
 * view.setOnClickListener(new DebouncedClickListener() {
 *     @Override
 *     public void onDebouncedClick(View v) {
 *         // 在这里实现真实的点击逻辑
 *     }
 * });
 * }</pre>
 *
 * 默认防抖间隔为 600ms，可以通过修改 {@link #DEBOUNCE_INTERVAL_MS} 常量来调整。
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private static final long DEBOUNCE_INTERVAL_MS = 600L;
    private long lastClickTime;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // lastClickTime starts at 0, so the first click passes once uptime exceeds 600 ms.
        long delta = now - lastClickTime;
        // This is updated even for ignored clicks. Taps at 0, 500 and 1000 ms after a passing
        // click are all dropped, because each gap is under 600 ms.
        lastClickTime = now;
        if (delta > DEBOUNCE_INTERVAL_MS) {
            onDebouncedClick(v);
        }
    }

    /**
     * 子类在这里实现真实的点击逻辑，
     * 该方法已经过防抖处理，保证在 {@link #DEBOUNCE_INTERVAL_MS} 内只被调用一次。
     *
     * @param v 被点击的 View
     */
    public abstract void onDebouncedClick(View v);
}
