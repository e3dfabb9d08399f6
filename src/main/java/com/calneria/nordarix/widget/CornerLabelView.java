/*
 * Measures 40 dp square unless the layout says otherwise. onDraw fills a right triangle whose legs
 * are the shorter side, then writes the label rotated 45° across it. setLabelText and
 * setFillColorRes change the text or the fill and request a redraw.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calneria.nordarix.R;

/**
 * Triangle label in a corner of a cover with its text along the diagonal. Layouts may give
 * android:text, android:textSize, android:textColor, android:fillColor and android:gravity
 * (left/right, top/bottom corner; top-left by default).
 */
public class CornerLabelView extends View {

    /**
     * The constructor reads values by their index in this array (0 textSize, 1 textColor, 2
     * gravity, 3 text, 4 fillColor), so reordering it changes which attribute each getter reads.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor,
            android.R.attr.gravity, android.R.attr.text, android.R.attr.fillColor};

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private String text = "";
    private int gravity = Gravity.TOP | Gravity.LEFT;

    public CornerLabelView(Context context) {
        this(context, null);
    }

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // The defaults are 10 dp bold centred text, white, on the color_theme fill.
        textPaint.setTextSize(a.getDimension(0, 10 * density));
        textPaint.setColor(a.getColor(1, Color.WHITE));
        // Gravity is read as raw flags. Any horizontal value other than right draws on the left,
        // and any vertical value other than bottom draws at the top.
        gravity = a.getInt(2, gravity);
        CharSequence t = a.getText(3);
        if (t != null) text = t.toString();
        fillPaint.setColor(a.getColor(4, ContextCompat.getColor(context, R.color.color_theme)));
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setLabelText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setFillColorRes(int colorRes) {
        fillPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The triangle's legs use the shorter side, so a 60×40 view gets a 40-pixel triangle.
        float s = Math.min(getWidth(), getHeight());
        boolean right = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        boolean bottom = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        canvas.save();
        // (ox, oy) is the top-left of that square in the chosen corner; for a 60×40 view on the
        // right, ox is 20.
        float ox = right ? getWidth() - s : 0;
        float oy = bottom ? getHeight() - s : 0;
        // Drawn for the top-left corner, mirrored for the others.
        canvas.scale(right ? -1 : 1, bottom ? -1 : 1, ox + s / 2f, oy + s / 2f);
        path.reset();
        path.moveTo(ox, oy);
        path.lineTo(ox + s, oy);
        path.lineTo(ox, oy + s);
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.restore();

        // The text centre sits 0.35 × s in from the corner on both axes. For s = 40 that is 14 px,
        // inside the triangle because 14 + 14 is less than 40.
        float cx = right ? getWidth() - s * 0.35f : s * 0.35f;
        float cy = bottom ? getHeight() - s * 0.35f : s * 0.35f;
        canvas.save();
        // Top-left and bottom-right (right == bottom) rotate by -45°, the other two corners by
        // +45°, so the text runs parallel to the hypotenuse.
        canvas.rotate(right == bottom ? -45 : 45, cx, cy);
        // Shifting the baseline by half of descent plus ascent (ascent is negative) centres the
        // text vertically on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        canvas.restore();
    }
}
