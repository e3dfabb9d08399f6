/*
 * Shows a thin green scan line that sweeps down the view's height and back up, with a soft green
 * glow band fading out above and below it. startScan makes the view visible and drives cursorY
 * from 0 to height minus 1 and back with a repeating animator, invalidating on each frame.
 * stopScan cancels the animator and hides the view again. The view starts hidden, and onDraw draws
 * nothing until it has a size and the cursor has left the top row.
 */
package com.alvimex.book.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

/**
 * 扫描线视图：上下往返移动的微弱扫描线
 */
public class ScanCursorView extends View {

    // 扫描线宽度
    private static final float LINE_WIDTH = 2f;
    // 渐变区域高度（每侧）
    private static final float GRADIENT_HALF_HEIGHT = 18f;

    /**
     * Line position in pixels from the top, kept between 0 and height minus 1.
     */
    private float cursorY = 0f;
    private ValueAnimator animator;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanCursorView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public ScanCursorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /**
     * 开始扫描动效
     */
    public void startScan() {
        // Cancels any earlier animator so two of them never write cursorY at once.
        if (animator != null) {
            animator.cancel();
        }
        setVisibility(VISIBLE);
        cursorY = 0f;

        // 上下往返滚动动画：0 → height → 0 ...
        // 使用 REVERSE 模式，配合无限重复
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Each pass takes 2000 ms; with REVERSE, one full down-and-up cycle lasts 4000 ms.
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(anim -> {
            float fraction = (float) anim.getAnimatedValue();
            // Height is read on every frame, so a resize takes effect mid-scan; height 401 at
            // fraction 0.5 gives cursorY 200, and before layout cursorY stays 0.
            cursorY = fraction * (getHeight() > 0 ? getHeight() - 1 : 0);
            invalidate();
        });
        animator.start();
    }

    /**
     * 停止扫描动效
     */
    public void stopScan() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animation but leaves visibility as it was.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // cursorY is 0 at the start of each downward pass, so nothing is drawn on that frame.
        if (width <= 0 || height <= 0 || cursorY <= 0) {
            return;
        }

        // 先绘制扫描线两侧的渐变（有层次、微弱），再绘制扫描线
        float top = cursorY - GRADIENT_HALF_HEIGHT;
        float bottom = cursorY + GRADIENT_HALF_HEIGHT;
        LinearGradient gradient = new LinearGradient(
                0, top,
                0, bottom,
                new int[]{
                        Color.TRANSPARENT,
                        Color.argb(30, 0, 220, 80),
                        Color.argb(120, 0, 250, 100),
                        Color.argb(30, 0, 220, 80),
                        Color.TRANSPARENT
                },
                new float[]{0f, 0.3f, 0.5f, 0.7f, 1f},
                Shader.TileMode.CLAMP
        );
        gradientPaint.setShader(gradient);
        gradientPaint.setStyle(Paint.Style.FILL);
        // Clamped to the view bounds so the band is cut off at the top and bottom edges.
        canvas.drawRect(0, Math.max(0, top), width, Math.min(height, bottom), gradientPaint);

        // 再绘制清晰扫描线
        linePaint.setColor(Color.argb(220, 0, 255, 100));
        linePaint.setStrokeWidth(2f);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(0, cursorY, width, cursorY, linePaint);
    }
}
