/*
 * Caps the height spec before handing it to ScrollView.onMeasure. The cap comes from
 * android:maxHeight in XML, is 0 for a view built from code alone, and is changed by setMaxHeight,
 * which also asks for a new layout.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that grows with its content up to a maximum height (android:maxHeight or
 * setMaxHeight; 0 or Integer.MAX_VALUE means no cap) and scrolls beyond it.
 */
public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Values from 1 << 29 up, Integer.MAX_VALUE among them, count as no cap, as do 0 and
        // negative values.
        if (maxHeight > 0 && maxHeight < (1 << 29)) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int cap = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, size);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(cap,
                    mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
