/*
 * A linear layout manager whose smooth scrolling brings the target item to the middle of the list,
 * not just into view, and does so more slowly. Each smoothScrollToPosition call creates a new
 * CenterSmoothScroller and hands it the target position.
 */
package com.alvimex.book.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义LayoutManager
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        CenterSmoothScroller centeredSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centeredSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centeredSmoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }

        /**
         * Returns the box center minus the view center, and snapPreference is ignored. Example:
         * box 0..1000 and view 700..900 give 500 - 800 = -300, moving the view 300 px toward the
         * start.
         */
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            //计算居中的滚动距离
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The result is milliseconds per pixel. At 480 dpi that is about 0.21 ms, so a 1000 px
            // scroll takes roughly 210 ms.
            return 100f / displayMetrics.densityDpi;//降低滚动速度
        }
    }
}
