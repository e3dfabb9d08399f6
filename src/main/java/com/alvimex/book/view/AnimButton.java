/*
 * Animates its own scale through the view's property animator. It pops from 60% to full size over
 * 200 ms when it turns visible, and it shrinks to 90% on touch down and eases back on release.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Round control button that pops in when it is shown and sinks a little while pressed.
 */
public class AnimButton extends AppCompatImageView {

    public AnimButton(Context context) {
        super(context);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super.setVisibility, because afterwards getVisibility already reports
        // VISIBLE and a new appearance could not be told apart from a repeated call.
        boolean appearing = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (appearing) {
            setScaleX(0.6f);
            setScaleY(0.6f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).start();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel also restores full size, so a gesture taken over by a parent does not leave
            // the button shrunk.
            case MotionEvent.ACTION_CANCEL:
                animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                break;
            default:
                break;
        }
        // The touch is not consumed here, so the usual click handling still runs.
        return super.onTouchEvent(event);
    }
}
