/*
 * Smooth scroller for a RecyclerView with a chosen per-pixel scroll time that aligns the target
 * item to the start of the list.
 */
package com.alvimex.book.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SlowSmoothScroller extends LinearSmoothScroller {
    private float scrollSpeed = 0.01f;
    private final Context context;

    public SlowSmoothScroller(Context context, boolean isSlowSpeed) {
        super(context);
        this.context = context;
        if (isSlowSpeed) {
            setSlowSpeed();
        } else {
            setNormalSpeed();
        }
    }

    public void setSlowSpeed() {
        // Density is multiplied here and divided out again in calculateSpeedPerPixel: at density 2
        // this stores 0.06, giving 0.03 ms per pixel, so 1000 px takes about 30 ms.
        scrollSpeed = 0.03f * context.getResources().getDisplayMetrics().density;
    }

    // Milliseconds spent per pixel scrolled
    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return scrollSpeed / displayMetrics.density;
    }

    public void setNormalSpeed() {
        scrollSpeed = 0.06f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
