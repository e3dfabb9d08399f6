/*
 * Defines a guideview step whose tip is inflated from a layout and shown below the highlighted
 * target, aligned to the target's start, offset vertically by 10.
 */
package com.calneria.nordarix.widget.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.binioter.guideview.Component;
import com.calneria.nordarix.R;

public class VideoFunctionGuide implements Component {
    @Override
    public int getAnchor() {
        return Component.ANCHOR_BOTTOM;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        LinearLayout result = (LinearLayout) layoutInflater.inflate(R.layout.guide_video_fuction, null);
        // An empty listener still makes the tip clickable, so the tip consumes taps on it.
        result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return result;
    }

    @Override
    public int getFitPosition() {
        return Component.FIT_START;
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
