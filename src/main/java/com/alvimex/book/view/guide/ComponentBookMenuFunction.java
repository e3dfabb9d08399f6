/*
 * Builds a menu-layout guide bubble with caller-supplied text and the caller's anchor and fit.
 * Common.componentToView copies the view, anchor, fit and offsets from here into the bubble's
 * MaskView layout params.
 */
package com.alvimex.book.view.guide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvimex.book.R;
import com.alvimex.book.view.guideview.Component;

/**
 * Text bubble with the menu layout and a fixed y offset of 15. The defaults FIT_CENTER and
 * ANCHOR_BOTTOM are always overwritten by the constructor.
 */
public class ComponentBookMenuFunction implements Component {

    private final String text;
    private int fitPosition = FIT_CENTER;//默认居中fit
    private int anchor = ANCHOR_BOTTOM;


    /**
     * @param text 要显示的文字
     */
    public ComponentBookMenuFunction(String text, int fitPosition, int anchor) {
        this.text = text;
        this.fitPosition = fitPosition;
        this.anchor = anchor;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.textbook_guide_book_menu, null);
        TextView tvText = view.findViewById(R.id.tv_text);
        // Null or empty text is not applied, so tv_text keeps the layout's own content; a missing
        // tv_text is skipped too.
        if(tvText != null && !TextUtils.isEmpty(text)){
            tvText.setText(text);
        }
        // The empty click listener makes the bubble clickable, so taps on it are consumed without
        // any action.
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
        return 15;
    }
}
