/*
 * Supplies a text tip for the guideview library. The layout is inflated again on each getView
 * call, and its text view is optionally overwritten with the caller's string. The tip sits below
 * the target with a vertical offset of 10, at whatever fit position the caller passed in.
 */
package com.calneria.nordarix.widget.guide;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.binioter.guideview.Component;
import com.calneria.nordarix.R;

public class TextGuide implements Component {

    private final String text;
    private int position;

    /**
     * position is returned unchanged from getFitPosition(). text replaces the layout's default only when
     * non-empty.
     */
    public TextGuide(String text, int position) {
        super();
        this.text = text;
        this.position = position;
    }

    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        View result = layoutInflater.inflate(R.layout.guide_xiezi_fuction, null);
        TextView textView = result.findViewById(R.id.tv_text);
        // A missing text view or empty text leaves the layout's default wording in place rather
        // than failing or blanking it.
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return result;
    }

    @Override
    public int getFitPosition() {
        return position;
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
