/*
 * Stand-in for SmartRefreshHeader 1.1.x PhoenixHeader (com.scwang.smartrefresh.header, not served by
 * any registry): a header that fills with the primary colour and draws a sun in the accent
 * colour. Only the members the app calls.
 */
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class PhoenixHeader extends View implements RefreshHeader {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBackColor = 0xff11bbff;
    private int mSunColor = 0xfff8b147;

    public PhoenixHeader(Context context) {
        this(context, null);
    }

    public PhoenixHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mBackColor);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(getWidth(), getHeight()) / 6f;
        mPaint.setColor(mSunColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setStrokeWidth(r / 5);
        for (int i = 0; i < 8; i++) {
            double a = Math.toRadians(i * 45);
            canvas.drawLine(cx + (float) Math.cos(a) * r * 1.3f, cy + (float) Math.sin(a) * r * 1.3f,
                    cx + (float) Math.cos(a) * r * 1.7f, cy + (float) Math.sin(a) * r * 1.7f, mPaint);
        }
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    /** First colour is the sky, second the sun. */
    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        if (colors.length > 0) {
            mBackColor = colors[0];
        }
        if (colors.length > 1) {
            mSunColor = colors[1];
        }
        invalidate();
    }
}
