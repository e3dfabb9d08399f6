/*
 * Defines a guideview step whose tip is inflated from a layout and placed below the highlighted
 * target, centred on it, with a vertical offset of 10 and no horizontal shift.
 */
package com.calneria.nordarix.widget.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.calneria.nordarix.R;

public class SearchFunctionGuide implements Component {
    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        LinearLayout result = (LinearLayout) layoutInflater.inflate(R.layout.guide_search_fuction, null);
        // Registering a listener, even an empty one, makes the tip clickable, so it consumes its
        // own taps.
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return result;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_CENTER;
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
