/*
 * onDraw paints four bars, each filling 60% of its quarter of the padded width, with heights taken
 * from the current uptime. It then schedules its own next frame for as long as the view is shown,
 * so no animator or outside timer is needed.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;

/**
 * "Now playing" mark: four bars that rise and fall in turn while the view is shown.
 */
public class CloudMusicLoadingView extends View {

    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloudMusicLoadingView(Context context) {
        this(context, null);
    }

    public CloudMusicLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.color_theme4));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to a 16 dp square; resolveSize lets an exact or smaller size from the layout
        // take over.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float slot = w / BARS;
        float bar = slot * 0.6f;
        // t grows by one every 180 ms, so each bar's |sin| completes one rise and fall in about
        // 565 ms (π × 180).
        double t = SystemClock.uptimeMillis() / 180.0;
        for (int i = 0; i < BARS; i++) {
            // The level runs from 0.25 to 1 of the height. Each bar lags the previous one by 0.9
            // rad, which makes the bars move in turn.
            float level = (float) (0.25 + 0.75 * Math.abs(Math.sin(t + i * 0.9)));
            float left = getPaddingLeft() + i * slot + (slot - bar) / 2;
            float bottom = getPaddingTop() + h;
            canvas.drawRect(left, bottom - h * level, left + bar, bottom, paint);
        }
        // Redraws about 20 times a second only while shown. Once hidden the loop stops, and it
        // starts again the next time the view is drawn.
        if (isShown()) {
            postInvalidateDelayed(50);
        }
    }
}
