/*
 * Supplies a guide bubble inflated from the book-scale layout, with no text to fill and a constant
 * placement that Common.componentToView copies into MaskView layout params.
 */
package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.alvimex.book.R;
import com.alvimex.book.view.guideview.Component;

/**
 * Guide bubble without text, at ANCHOR_OVER and FIT_CENTER, with zero offset on both axes.
 */
public class ComponentBookScaleFunction implements Component {



    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent, so the root's own layout params are dropped and
        // Common.componentToView sets new ones.
        return inflater.inflate(R.layout.textbook_guide_function_book_scale, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_OVER;
    }

    @Override
    public int getFitPosition() {
        return FIT_CENTER;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }
}
