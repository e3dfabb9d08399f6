/*
 * Draws a string as a filled, rounded-rectangle tag inside text, in place of the spanned
 * characters. The constructor works out fixed dp and sp sizes from the application context and
 * measures the tag width from the text. getSize reports that width plus side padding to the
 * layout. draw paints the box centered vertically on the surrounding line, then draws the text in
 * white, centered in the box.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.calneria.nordarix.R;

/**
 * 圆角标签
 */
public class RoundTagSpan extends ReplacementSpan {
    /**
     * Box width in pixels, not counting paddingLeft and paddingRight; set once in the constructor
     * and left at 0 when the text is empty.
     */
    private float width;
    private Context context;
    /**
     * A color resource id, not a color value; getColor resolves it each time a paint is set up.
     */
    private int colorRes;
    private int textColorRes;
    private String text;
    private float height;
    private float paddingLeft;
    private float paddingRight;
    private float radius;
    private Paint bgPaint;
    private Paint textPaint;
    private float textSize;


    /**
     * Empty or null text skips all setup, leaving sizes at 0 and context null, so getSize returns
     * 0 and draw returns at once.
     */
    public RoundTagSpan(Context context, int roundColor, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Must run before measureWidth, which reads the textSize, height and context set here.
        initSpan(context, roundColor, text);
        width = measureWidth(text);
        initPaints();
    }


    /**
     * Text of two or more characters gets its glyph-bounds width plus 2dp on each side; a single
     * character returns height instead, so its tag is a 14dp square.
     */
    private float measureWidth(String text) {
        if (text.length() > 1) {
            Rect bounds = new Rect();
            Paint paint = new Paint();
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
            return bounds.width() + (padding * 2);
        } else {
            return height;
        }
    }


    private void initSpan(Context context, int colorRes, String text) {
        this.context = context.getApplicationContext();
        this.colorRes = colorRes;
        this.text = text;
        // At density 2, 14dp gives a 28px box height, 2dp gives 4px of padding and radius, and
        // 10sp gives 20px text at font scale 1.
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, this.context.getResources().getDisplayMetrics());
        paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics());
        paddingRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics());
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.context.getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, this.context.getResources().getDisplayMetrics());
        textColorRes = R.color.white;
    }


    /**
     * 初始化画笔
     */
    private void initPaints() {
        bgPaint = new Paint();
        bgPaint.setColor(context.getResources().getColor(colorRes));
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setAntiAlias(true);

        // 设置文字画笔
        textPaint = new TextPaint();
        textPaint.setColor(context.getResources().getColor(textColorRes));
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * Only the width is reported and fontMetricsInt is left untouched, so the tag does not change
     * line height; with width 40px and 4px padding on each side this returns 48.
     */
    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fontMetricsInt) {
        // 宽度为标签宽度加左右间距
        return (int) (width + paddingLeft + paddingRight);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (TextUtils.isEmpty(this.text)) {
            return;
        }
        //画背景
        Paint mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(colorRes));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);


        // Uses the surrounding paint's metrics so the box centers on that line, not on its own
        // smaller text: with ascent -40, descent 10 and height 42, transY is y + (50-42)/2 - 40 =
        // y-36, so the box runs from y-36 to y+6, centered on the line's middle at y-15.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // 垂直居中，y为基线，FontMetrics的descent为基线到字符底部距离，ascent为字符顶部到基线距离的相反数
        float transY = y + (fontMetrics.descent - fontMetrics.ascent - height) / 2 + fontMetrics.ascent;

        //画矩形
        RectF oval = new RectF(x + paddingLeft, transY, x + paddingLeft + width, transY + height);
        // The box spans x+paddingLeft to x+paddingLeft+width, leaving the padding counted in
        // getSize empty on both sides.
        canvas.drawRoundRect(oval, radius, radius, mPaint);


        // 设置文字画笔
        Paint tPaint = new TextPaint();
        tPaint.setColor(context.getResources().getColor(textColorRes));
        tPaint.setTextSize(textSize);
        tPaint.setAntiAlias(true);
        tPaint.setTextAlign(Paint.Align.CENTER);

        // Centers the tag's own text: baseLine is the offset from the box top that puts the font's
        // top-to-bottom extent in the middle; with height 28, top -19 and bottom 5 it is
        // (28-24)/2+19 = 21.
        Paint.FontMetrics textFontMetrics = tPaint.getFontMetrics();
        float baseLine = (height - (textFontMetrics.bottom - textFontMetrics.top)) / 2 - textFontMetrics.top;
        // 文字居中
        canvas.drawText(this.text, x + paddingLeft + width / 2, transY + baseLine, tPaint);


    }

    /**
     * Takes dp and converts it to pixels; it needs a span built with non-empty text, because
     * context is null otherwise. The new value is used at the next getSize and draw.
     */
    public void setPaddingLeft(int padding) {
        this.paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, this.context.getResources().getDisplayMetrics());
    }

    public void setPaddingRight(int padding) {
        this.paddingRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, this.context.getResources().getDisplayMetrics());
    }
}
