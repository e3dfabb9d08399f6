/*
 * Replaces the platform drawing with its own onDraw, while the inherited SeekBar still holds the
 * progress and handles touch. onMeasure sets the height: a 28 dp band for track and thumb, plus
 * one text row for the labels and one for the thumb label when those are on. That is why the
 * setters that add rows call requestLayout and the rest only invalidate. onDraw stacks those rows
 * top to bottom and draws the track, the band dots and the labels, then the thumb over them.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar drawn as a rounded track with a round thumb and a row of scale labels, one in the
 * middle of each equal band of the range (five labels sit at 10, 30, 50, 70 and 90 of 100). The
 * label of the band the thumb is in is drawn in the selected colour and, if asked, above the
 * thumb. Draw style 0 puts the labels under the track, 1 above it.
 */
public class CircleSeekBar extends AppCompatSeekBar {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final List<String> scaleList = new ArrayList<>();
    private int drawStyle;
    private boolean drawText;
    private boolean showTopOfThumb;
    private int selectedTextColor = Color.BLACK;
    private int normalTextColor = Color.GRAY;
    private int progressColor = 0xFFF3CA5D;
    private int trackColor = 0xFFFAE8CF;

    public CircleSeekBar(Context context) {
        this(context, null);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        int side = (int) (16 * dp);
        // At least 16 dp on each side, so the 10 dp thumb and its ring stay inside the view at 0
        // and at max.
        setPadding(Math.max(getPaddingLeft(), side), getPaddingTop(), Math.max(getPaddingRight(), side), getPaddingBottom());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDrawStyle(int drawStyle) {
        this.drawStyle = drawStyle;
        invalidate();
    }

    public void setScaleList(List<String> list) {
        scaleList.clear();
        if (list != null) scaleList.addAll(list);
        invalidate();
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
        requestLayout();
    }

    /** Label colours: the thumb's band, the others. */
    public void setColorRes(int selectedColorRes, int normalColorRes) {
        selectedTextColor = ContextCompat.getColor(getContext(), selectedColorRes);
        normalTextColor = ContextCompat.getColor(getContext(), normalColorRes);
        invalidate();
    }

    /** Track colours: the part up to the thumb, the rest. */
    public void setColors(int progressColor, int trackColor) {
        this.progressColor = progressColor;
        this.trackColor = trackColor;
        invalidate();
    }

    public void setShowTopOfThumb(boolean show) {
        this.showTopOfThumb = show;
        requestLayout();
    }

    private float textRow() {
        // One label row: the font's line spacing plus 4 dp of air.
        return paint.getFontSpacing() + 4 * dp;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float h = 28 * dp + getPaddingTop() + getPaddingBottom();
        if (drawText) h += textRow();
        if (showTopOfThumb) h += textRow();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) h, heightMeasureSpec));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Skips the thumb-label row and, when the labels sit above (style 1), the label row, so
        // the 28 dp band starts below both; cy is the middle of that band.
        float top = getPaddingTop() + (showTopOfThumb ? textRow() : 0) + (drawText && drawStyle == 1 ? textRow() : 0);
        float cy = top + 14 * dp;
        // A max of 0 would divide by zero, so the thumb then sits at the left end.
        float ratio = getMax() > 0 ? (float) getProgress() / getMax() : 0;
        float thumbX = left + (right - left) * ratio;
        // Half of the 6 dp track thickness; used as the corner radius too, so the track has fully
        // round ends.
        float half = 3 * dp;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(trackColor);
        canvas.drawRoundRect(left, cy - half, right, cy + half, half, half, paint);
        paint.setColor(progressColor);
        canvas.drawRoundRect(left, cy - half, thumbX, cy + half, half, half, paint);

        int n = scaleList.size();
        // Band index of the thumb: with 5 labels and progress 50 of 100, 0.5 * 5 gives 2, the
        // middle label. At 100 of 100 it gives 5, which is clamped to the last band, 4. With no
        // labels it is -1 and nothing is highlighted.
        int selected = n == 0 ? -1 : Math.min(n - 1, (int) (ratio * n));
        // The distance from a text's vertical centre to its baseline, so drawing at y plus this
        // shift centres the label on y.
        float baselineShift = -(paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < n; i++) {
            float x = left + (right - left) * (i + 0.5f) / n;
            paint.setColor(i == selected ? progressColor : trackColor);
            canvas.drawCircle(x, cy, 2 * dp, paint);
            if (drawText) {
                paint.setColor(i == selected ? selectedTextColor : normalTextColor);
                // Centres each label in the row just outside the 28 dp band: above it for style 1,
                // below it otherwise.
                float y = drawStyle == 1 ? cy - 14 * dp - textRow() / 2 : cy + 14 * dp + textRow() / 2;
                canvas.drawText(scaleList.get(i), x, y + baselineShift, paint);
            }
        }

        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX, cy, 10 * dp, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * dp);
        paint.setColor(progressColor);
        canvas.drawCircle(thumbX, cy, 10 * dp, paint);
        // Back to fill, or the thumb label below would be drawn as outlined strokes.
        paint.setStyle(Paint.Style.FILL);

        if (showTopOfThumb && selected >= 0) {
            paint.setColor(selectedTextColor);
            // Drawn in the topmost row, which exists only when showTopOfThumb added it, and moves
            // sideways with the thumb.
            canvas.drawText(scaleList.get(selected), thumbX, getPaddingTop() + textRow() / 2 + baselineShift, paint);
        }
    }
}
