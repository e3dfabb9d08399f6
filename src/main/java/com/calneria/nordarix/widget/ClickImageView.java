/*
 * drawableStateChanged runs on every state change, press and release included, so the dark tint
 * follows the finger.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that darkens while it is pressed, so a tap on an icon shows.
 */
public class ClickImageView extends AppCompatImageView {

    public ClickImageView(Context context) {
        super(context);
    }

    public ClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Black at alpha 60 of 255 is laid only over the image's own pixels (SRC_ATOP), so
            // transparent areas stay clear. On release, clearColorFilter also removes any filter
            // set elsewhere.
            setColorFilter(Color.argb(60, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
