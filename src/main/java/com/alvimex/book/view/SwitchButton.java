/*
 * Adapts the library switch's checked callback to a listener typed to this class, wrapping it in a
 * CompoundButton listener that passes this view instead of the plain button.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * The settings switch: kyleduo's SwitchButton with a listener that is handed this view.
 */
public class SwitchButton extends com.kyleduo.switchbutton.SwitchButton {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Null clears the listener. The cast gives the lambda its target type, so the
        // CompoundButton setter is the one called.
        super.setOnCheckedChangeListener(listener == null ? null
                : (CompoundButton.OnCheckedChangeListener) (button, isChecked) -> listener.onCheckedChanged(this, isChecked));
    }
}
