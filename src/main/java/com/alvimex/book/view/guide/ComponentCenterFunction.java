/*
 * Builds a guide bubble from the center-mode layout with caller-supplied text, anchor and fit.
 * Common.componentToView copies these, together with the zero offsets, into the bubble's MaskView
 * layout params.
 */
package com.alvimex.book.view.guide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvimex.book.R;
import com.alvimex.book.view.guideview.Component;

/**
 * Text bubble with the center-mode layout, placed only by anchor and fit with zero offsets. The
 * defaults FIT_CENTER and ANCHOR_BOTTOM never survive the constructor.
 */
public class ComponentCenterFunction implements Component {

    private final String text;
    private int fitPosition= FIT_CENTER;//默认居中fit
    private int anchor = ANCHOR_BOTTOM;


    /**
     * @param text 要显示的文字
     */
    public ComponentCenterFunction(String text,int fitPosition , int anchor) {
        // The constructor takes fitPosition before anchor, as the other text components do; both
        // are ints, so swapped arguments still compile.
        this.text = text;
        this.fitPosition = fitPosition;
        this.anchor = anchor;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.textbook_guide_center_mode, null);
        TextView tvText = view.findViewById(R.id.tv_text);
        // Only non-empty text is written; null leaves tv_text as it was inflated, and a missing
        // tv_text is skipped.
        if(tvText != null && !TextUtils.isEmpty(text)){
            tvText.setText(text);
        }
        // The empty listener makes the bubble clickable, so taps on it stop there and do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return view;
    }

    @Override
    public int getAnchor() {
        return anchor;
    }

    @Override
    public int getFitPosition() {
        return fitPosition;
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
