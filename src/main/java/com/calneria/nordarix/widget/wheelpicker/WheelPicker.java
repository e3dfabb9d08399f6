/*
 * Draws a vertical list of strings as a wheel and turns drags and flings into a scroll offset
 * measured in pixels. onTouchEvent moves offset while the finger is down, and on release settleTo
 * animates it to a whole multiple of itemHeight. onDraw and getCurrentItemPosition both derive the
 * centre item from offset by rounding, so what is highlighted is what is reported. itemHeight is
 * set again on every measure, so offset only has its meaning after layout.
 */
package com.calneria.nordarix.widget.wheelpicker;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: drag or fling it and it settles on the item in the middle, which
 * is drawn larger and in the theme colour.
 */
public class WheelPicker extends View implements WheelPickerBase {

    /**
     * Rows the default height is sized for; onMeasure also divides the final height by it to get
     * itemHeight.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final List<String> data = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int selectedColor;
    private final int normalColor;
    private final float textSize;
    /**
     * Starts at 40dp but onMeasure overwrites it with the measured height divided by
     * VISIBLE_ITEMS.
     */
    private float itemHeight;
    /** Scroll in pixels; item i is in the middle at i * itemHeight. */
    private float offset;
    private float lastY;
    private VelocityTracker velocityTracker;
    /**
     * Running snap animation, cancelled when a new touch begins.
     */
    private ValueAnimator settle;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().scaledDensity;
        textSize = 16 * density;
        itemHeight = 40 * getResources().getDisplayMetrics().density;
        selectedColor = ContextCompat.getColor(context, R.color.color_theme);
        normalColor = ContextCompat.getColor(context, R.color.colorText99);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> items) {
        data.clear();
        if (items != null) data.addAll(items);
        // New data starts at the first item.
        offset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        if (data.isEmpty()) return 0;
        // Rounds to the nearest item and clamps, since a drag may overshoot half a row past either
        // end; with itemHeight 100, offset 149 gives 1 and 150 gives 2.
        return Math.max(0, Math.min(data.size() - 1, Math.round(offset / itemHeight)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unconstrained, the wheel asks for five rows in height and three rows' height in width.
        int h = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(resolveSize((int) (itemHeight * 3), widthMeasureSpec), h);
        itemHeight = (float) h / VISIBLE_ITEMS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        // Starts one row above the top visible row; with itemHeight 100 and offset 250, first is 2
        // - 2 - 1 = -1, and the loop draws items 0 to 6.
        int first = (int) Math.floor(offset / itemHeight) - VISIBLE_ITEMS / 2 - 1;
        for (int i = Math.max(0, first); i < data.size() && i <= first + VISIBLE_ITEMS + 2; i++) {
            float y = centerY + i * itemHeight - offset;
            // Distance from the centre in units of two and a half rows, capped at 1, so alpha
            // falls from 255 at the centre to 102 at the edges.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f)));
            boolean selected = i == getCurrentItemPosition();
            paint.setColor(selected ? selectedColor : normalColor);
            paint.setTextSize(textSize * (selected ? 1.15f : 1f));
            paint.setAlpha((int) (255 * (1f - 0.6f * distance)));
            // Moving the baseline by half of ascent plus descent centres the glyphs on y.
            canvas.drawText(data.get(i), cx, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (settle != null) settle.cancel();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta, raising offset so later items come to
                // the centre.
                scrollBy(lastY - event.getY());
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Projects a quarter second of release velocity: at -2000 px/s (an upward fling)
                // the wheel aims 500 px further, five rows at itemHeight 100.
                float fling = -velocityTracker.getYVelocity() * 0.25f;
                // The tracker is released at each gesture end and obtained again on the next
                // event.
                velocityTracker.recycle();
                velocityTracker = null;
                settleTo(Math.round((offset + fling) / itemHeight));
                break;
            default:
                break;
        }
        return true;
    }

    private void scrollBy(float dy) {
        float max = Math.max(0, (data.size() - 1) * itemHeight);
        // Allows half a row of overscroll past each end; settleTo pulls it back.
        offset = Math.max(-itemHeight / 2, Math.min(max + itemHeight / 2, offset + dy));
        invalidate();
    }

    private void settleTo(int index) {
        // Clamps the target; with no data min gives -1 and max then turns it into 0.
        index = Math.max(0, Math.min(data.size() - 1, index));
        settle = ValueAnimator.ofFloat(offset, index * itemHeight);
        settle.setDuration(250);
        settle.addUpdateListener(a -> {
            offset = (float) a.getAnimatedValue();
            invalidate();
        });
        settle.start();
    }
}
