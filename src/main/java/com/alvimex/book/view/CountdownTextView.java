/*
 * Shows the whole seconds left in a countdown as a number centred on a translucent circle, driven
 * by an Android CountDownTimer that ticks once per second. startCountdown replaces any earlier
 * timer. Each tick makes the view visible, stores the seconds and redraws, and the finish hides
 * the view. hide and detachment cancel the timer. The view is made square from its measured width,
 * and onSizeChanged derives the circle and text size from that width.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 倒计时文本视图
 */
public class CountdownTextView extends View {
    private Paint backgroundPaint;
    private Paint textPaint;
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds, truncated from the timer's remaining milliseconds.
     */
    private int secondsLeft = 0;
    /**
     * Overwritten by startCountdown and passed to the timer as milliseconds.
     */
    private int durationMillis = 5;
    private float centerX;
    private float centerY;
    private float radius;
    private float halfWidth;

    public CountdownTextView(Context context) {
        super(context);
        initPaints(context);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CountdownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#55000000"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 确保视图保持正方形
        int size = getMeasuredWidth();
        setMeasuredDimension(size,size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        radius = w / 2f;
        centerX = w / 2f;
        centerY = h / 2f;
        halfWidth = w / 2f;
        // The text size is half the width, so a 100 px view draws 50 px digits.
        textPaint.setTextSize(halfWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX,centerY,radius,backgroundPaint);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Example: top -40 and bottom 10 give (50)/2 - 10 = 15, so the baseline sits 15 px below
        // the centre and the text box is vertically centred.
        float baseline = centerY + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
        canvas.drawText(String.valueOf(secondsLeft), centerX, baseline, textPaint);
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(int durationMillis) {
        this.durationMillis = durationMillis;
        // The earlier timer is cancelled so two timers never update secondsLeft at once.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 开始倒计时
        countDownTimer = new CountDownTimer(this.durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The view becomes visible on each tick, not when startCountdown is called.
                setVisibility(View.VISIBLE);
                // 每秒更新一次，转换为秒
                secondsLeft = (int) (millisUntilFinished / 1000);
                invalidate();
            }

            @Override
            public void onFinish() {
                // Only visibility changes; secondsLeft keeps its last value for the next time the
                // view is shown.
                setVisibility(View.GONE);
            }
        }.start();
    }



    /**
     * 隐藏
     */
    public void hide() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops the timer from calling back into a view that has left the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
