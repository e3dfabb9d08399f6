/*
 * Wraps a caller-chosen image resource in the image guide layout, and Common.componentToView
 * copies its fixed placement into MaskView layout params.
 */
package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alvimex.book.R;
import com.alvimex.book.view.guideview.Component;

/**
 * Shows a single image resource at ANCHOR_TOP and FIT_CENTER, with a y offset of -500.
 */
public class ComponentImageFunction implements Component {
    private int resId;

    public ComponentImageFunction(int resId) {
        this.resId = resId;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.textbook_guide_function_image, null);
        ImageView ivImage = view.findViewById(R.id.iv_image);
        // Unlike the text components, this has no null check, so the layout must contain iv_image
        // or this line throws NullPointerException.
        ivImage.setImageResource(resId);
        return view;
    }

    @Override
    public int getAnchor() {
        return ANCHOR_TOP;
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
        return -500;
    }
}
