/*
 * Supplies a guide component that shows one drawable, chosen by the resource id given to the
 * constructor, inside a fixed layout with fixed gravity, radius and offsets.
 */
package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alvimex.book.view.guideview.GuideComponent;

import com.alvimex.book.R;

/**
 * 引导
 */
public class FunctionImageGuide implements GuideComponent {
    private int imageResId;

    public FunctionImageGuide(int imageResId) {
        this.imageResId = imageResId;
    }

    @Override
    public int getGravity() {
        return ANCHOR_TOP;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.textbook_guide_function_image, null);
        ImageView imageView = view.findViewById(R.id.iv_image);
        // The layout must contain iv_image, because the findViewById result is used without a null
        // check, and imageResId must name a drawable.
        imageView.setImageResource(imageResId);
        return view;
    }

    @Override
    public int getRadius() {
        return FIT_CENTER;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    /**
     * Fixed offset of -500 paired with gravity ANCHOR_TOP and radius FIT_CENTER.
     */
    @Override
    public int getOffsetY() {
        return -500;
    }
}
