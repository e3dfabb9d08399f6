package com.calneria.nordarix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Taps a control as a finger would: a touch at its on-screen centre, dispatched to its window. */
public final class Finger {

    private Finger() {
    }

    /** Fails when the control does not show or has no size; else touches its centre and lets the app answer. */
    public static void tap(View control) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown: " + control, control.isShown());
        assertTrue("no size: " + control, control.getWidth() > 0 && control.getHeight() > 0);
        View window = control.getRootView();
        int[] at = new int[2];
        int[] origin = new int[2];
        control.getLocationInWindow(at);
        window.getLocationInWindow(origin);
        float x = at[0] - origin[0] + control.getWidth() / 2f;
        float y = at[1] - origin[1] + control.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the list up from its bottom to its top and lets go. */
    public static void dragUp(View list) {
        View window = list.getRootView();
        Rect shown = new Rect();
        list.getGlobalVisibleRect(shown);
        float x = shown.centerX();
        float y = shown.bottom - 10;
        long t = SystemClock.uptimeMillis();
        float[] ys = {y, y - 20, shown.top + 10, shown.top + 10};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 50 * i, actions[i], x, ys[i], 0);
            window.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
