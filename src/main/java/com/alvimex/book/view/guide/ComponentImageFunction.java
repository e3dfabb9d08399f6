package com.alvimex.book.view.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alvimex.book.R;
import com.alvimex.book.view.guideview.Component;

/**
 * Shows a single image resource. Anchor 2 is ANCHOR_TOP, fit 32 is FIT_CENTER, and the y offset is
 * -500.
 */
public class ComponentImageFunction implements Component {
    private int resId;

    public ComponentImageFunction(int resId) {
        this.resId = resId;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View reward = inflater.inflate(R.layout.textbook_guide_function_image, null);
        // The layout must contain iv_image; without it the next line throws a
        // NullPointerException.
        ImageView ivImage = reward.findViewById(R.id.iv_image);
        ivImage.setImageResource(resId);
        return reward;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 32;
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
