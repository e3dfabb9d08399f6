/*
 * Builds a guide bubble from the click-mode layout, writes the caller's text into its tv_text
 * view, and reports the anchor and fit given to the constructor. Common.componentToView reads the
 * view, anchor, fit and both offsets together and sets them as the bubble's MaskView layout
 * params.
 */
package com.alvimex.book.view.guide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alvimex.book.R;
import com.alvimex.book.view.guideview.Component;

/**
 * Guide bubble whose text and placement are chosen by the caller. The field defaults (FIT_CENTER,
 * ANCHOR_BOTTOM) are always replaced by the only constructor.
 */
public class ComponentBookClickModeFunction implements Component {

    private final String text;
    private   int        fitPosition = FIT_CENTER;//默认居中fit
    private   int        anchor      = ANCHOR_BOTTOM;


    /**
     * @param text 要显示的文字
     */
    public ComponentBookClickModeFunction(String text, int fitPosition, int anchor) {
        this.text = text;
        this.fitPosition = fitPosition;
        this.anchor = anchor;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.textbook_guide_book_click_mode, null);
        TextView tvText = view.findViewById(R.id.tv_text);
        // Null or empty text is not applied, so tv_text keeps whatever the layout inflated with; a
        // layout without tv_text is skipped as well.
        if(tvText != null && !TextUtils.isEmpty(text)){
            tvText.setText(text);
        }
        // The empty listener makes the bubble clickable, so taps on it are consumed and do
        // nothing.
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
        // Only ANCHOR_TOP lifts the bubble by 20; every other anchor, for example ANCHOR_BOTTOM,
        // gives 0.
        if(anchor == ANCHOR_TOP){
            return -20;
        }else{
            return 0;
        }
    }
}
