/*
 * Supplies a guide component whose view is inflated from one fixed layout, with no text or image
 * set in code.
 */
package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.alvimex.book.view.guideview.GuideComponent;

import com.alvimex.book.R;

/**
 * 引导
 */
public class FunctionBookScaleGuide implements GuideComponent {
    /**
     * Fixed placement: gravity ANCHOR_OVER, radius FIT_CENTER and no offset in either direction.
     */
    @Override
    public int getGravity() {
        return ANCHOR_OVER;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout root's own layout params are not applied at
        // this point.
        return inflater.inflate(R.layout.textbook_guide_function_book_scale, null);
    }

    @Override
    public int getRadius() {
        return FIT_CENTER;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }
}
