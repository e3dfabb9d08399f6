/*
 * Draws a 3×3 grid of two vertical and two horizontal white lines at one and two thirds of the
 * view's width and height, with no border or background.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Grid3x3View 是一个绘制 3×3 九宫格图案的自定义 View。
 * <p>
 * - 渲染样式：绘制两条垂直线和两条水平线，将画布均分为 3×3 共九个区域，
 * 线条颜色为白色，线宽 0.8f。
 */
public class Grid3x3View extends View {
    private Paint gridPaint;

    public Grid3x3View(Context context) {
        super(context);
        initPaint();
    }

    public Grid3x3View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(0.8f); // 线宽，可根据需要调整
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        // Positions are recomputed on every draw from the current size; for example, a width of
        // 300 gives vertical lines at x 100 and 200.
        float oneThirdWidth = width / 3f;
        float oneThirdHeight = height / 3f;

        // 绘制两条垂直线
        canvas.drawLine(oneThirdWidth, 0, oneThirdWidth, height, gridPaint);
        canvas.drawLine(2 * oneThirdWidth, 0, 2 * oneThirdWidth, height, gridPaint);

        // 绘制两条水平线
        canvas.drawLine(0, oneThirdHeight, width, oneThirdHeight, gridPaint);
        canvas.drawLine(0, 2 * oneThirdHeight, width, 2 * oneThirdHeight, gridPaint);
    }
}
