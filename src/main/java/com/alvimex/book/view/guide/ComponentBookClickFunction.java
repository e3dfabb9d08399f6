package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.alvimex.book.R;
import com.alvimex.book.view.guideview.Component;

/**
 * Guide bubble without text, at ANCHOR_OVER and FIT_START, with a y offset of 10 and no x offset.
 */
public class ComponentBookClickFunction implements Component {



    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated without a parent, so the layout root's layout_ attributes are dropped and
        // placement comes only from the getters below.
        return inflater.inflate(R.layout.textbook_guide_function_book_click, null);
    }

    @Override
    public int getAnchor() {
        return ANCHOR_OVER;
    }

    @Override
    public int getFitPosition() {
        return FIT_START;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 10;
    }
}
