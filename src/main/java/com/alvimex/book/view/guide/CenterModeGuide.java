/*
 * Describes one guide overlay. createView inflates the center-mode layout with the constructor's
 * text in tv_text. Gravity and radius are returned as given, and both offsets are 0.
 */
package com.alvimex.book.view.guide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvimex.book.view.guideview.GuideComponent;

import com.alvimex.book.R;

/**
 * 引导
 */
public class CenterModeGuide implements GuideComponent {
    private final String text;
    private int radius;
    private int gravity;

    public CenterModeGuide(String text, int radius, int gravity) {
        this.text = text;
        this.radius = radius;
        this.gravity = gravity;

    }

    @Override
    public int getGravity() {
        return gravity;
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.textbook_guide_center_mode, null);

        TextView tv = v.findViewById(R.id.tv_text);

        // Missing tv_text, or null or empty text, keeps the layout's own text.
        if (tv != null) {
            if (!TextUtils.isEmpty(text)) {
                tv.setText(text);
            }
        }
        // The empty listener makes the root clickable, so taps on the guide view are consumed with
        // no action.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return v;
    }

    @Override
    public int getRadius() {
        return radius;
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
