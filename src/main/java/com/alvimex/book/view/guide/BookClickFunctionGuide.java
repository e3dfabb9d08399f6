package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.alvimex.book.view.guideview.GuideComponent;

import com.alvimex.book.R;

/**
 * 引导
 */
public class BookClickFunctionGuide implements GuideComponent {
    /**
     * Fixed placement: gravity ANCHOR_OVER, radius FIT_START and a vertical offset of 10, with no horizontal shift.
     */
    @Override
    public int getGravity() {
        return ANCHOR_OVER;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.textbook_guide_function_book_click, null);
    }

    @Override
    public int getRadius() {
        return FIT_START;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 10;
    }
}
