/*
 * Sets its height from its width and the drawable's aspect ratio and leaves every other case to
 * ImageView; FIT_XY then stretches the picture to exactly that box.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image that takes the full given width and the height its picture's aspect ratio asks for, so
 * the picture fills the view exactly.
 */
public class FillWidthImageView extends AppCompatImageView {

    public FillWidthImageView(Context context) {
        this(context, null);
    }

    public FillWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // No drawable, a drawable with no intrinsic size such as a plain colour, or an unbounded
        // width leaves nothing to scale from.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounds up and ignores the height spec: a width of 1080 and an 800 by 600 picture give
        // 810.
        int height = (int) Math.ceil(width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
        setMeasuredDimension(width, height);
    }
}
