/*
 * Draws a circular arc that shrinks as a countdown runs, with ticks on the main thread. A Handler
 * message loop takes 50 ms off remainingTime per tick, redraws, and reposts itself while running.
 * When the time reaches zero the loop stops and the finish listener is called. startOrResume,
 * pause and reset set the running and paused flags that each tick checks. pause only sets its
 * flag, so the next tick returns without reposting and the chain ends until startOrResume posts a
 * new message. Colour, stroke width and total time come from XML attributes, with the field values
 * as defaults.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.alvimex.book.R;

public class CountdownCircularProgressView extends View {
    public interface OnCountdownFinishedListener {
        void onFinished();
    }
    
    private Paint progressPaint;
    private int progressColor = 0xFF0000FF;
    private int progressWidth = 10;
    
    private int totalTime = 10000;
    private int remainingTime;
    
    /**
     * Each tick subtracts exactly this much, and a delayed message fires no earlier than its
     * delay, so the count follows ticks rather than wall-clock time.
     */
    private static final int TICK_INTERVAL = 50;
    private boolean running = false;
    private boolean paused = false;
    
    private OnCountdownFinishedListener finishListener;
    
    private Handler tickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Returning without reposting ends the tick chain; this is how pause takes effect.
            if (!running || paused) {
                return;
            }
            
            remainingTime -= TICK_INTERVAL;
            
            // Clamped so the arc never sweeps a negative angle. Example: 10000 ms finishes on the
            // 200th tick.
            if (remainingTime <= 0) {
                remainingTime = 0;
                running = false;
                // The listener runs on the main thread, before the final redraw of the empty arc.
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }
            
            invalidate();
            
            // After finishing, running is false, so no further tick is posted.
            if (running) {
                sendEmptyMessageDelayed(0, TICK_INTERVAL);
            }
        }
    };
    
    public CountdownCircularProgressView(Context context) {
        this(context, null);
    }
    
    public CountdownCircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public CountdownCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }
    
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CountdownCircularProgressView);
        progressColor = typedArray.getColor(
                R.styleable.CountdownCircularProgressView_progressColor, progressColor);
        progressWidth = typedArray.getDimensionPixelSize(
                R.styleable.CountdownCircularProgressView_progressWidth, progressWidth);
        totalTime = typedArray.getInt(
                R.styleable.CountdownCircularProgressView_totalTime, totalTime);
        typedArray.recycle();
        
        // The countdown starts full, drawing a complete circle.
        remainingTime = totalTime;
        
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setColor(progressColor);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        // Only the width is used, which relies on onMeasure making the view square. The radius is
        // inset by half the stroke so the stroke stays inside. Example: 200 px and stroke 10 give
        // centre 100 and radius 95.
        int radius = centerX - progressWidth / 2;
        // Example: 2500 ms left of 10000 gives 90 degrees. The arc starts at 12 o'clock (-90) and
        // the negative sweep runs counter-clockwise.
        float sweepAngle = (float) remainingTime / totalTime * 360;
        canvas.drawArc(new RectF(centerX - radius, centerX - radius, centerX + radius, centerX + radius),
                -90, -sweepAngle, false, progressPaint);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Both sides shrink to the smaller measured side, keeping the arc circular.
        int size = Math.min(width, height);
        
        setMeasuredDimension(size, size);
    }
    
    public void reset() {
        running = false;
        paused = false;
        remainingTime = totalTime;
        // The pending tick is removed so a stale tick cannot decrement the freshly reset time.
        tickHandler.removeMessages(0);
        invalidate();
    }
    
    /**
     * If the view is not running, counting starts from the current remainingTime. After a finish
     * without reset that value is 0, so the first tick clamps it and calls onFinished again at
     * once.
     */
    public void startOrResume() {
        if (!running) {
            running = true;
            paused = false;
            tickHandler.sendEmptyMessage(0);
        } else if (paused) {
            paused = false;
            // Any pending tick is removed before posting, so two tick chains never run together
            // and double the speed.
            tickHandler.removeMessages(0);
            tickHandler.sendEmptyMessage(0);
        }
    }
    
    public void pause() {
        // A tick that is already pending still fires, sees this flag and returns.
        paused = true;
    }
    
    public void setTotalTime(int totalTime) {
        // Non-positive values are ignored. Otherwise the time is refilled, but a running countdown
        // keeps ticking from the new value.
        if (totalTime > 0) {
            this.totalTime = totalTime;
            this.remainingTime = totalTime;
            invalidate();
        }
    }
    
    public void setProgressColor(int color) {
        this.progressColor = color;
        progressPaint.setColor(color);
        invalidate();
    }
    
    public void setOnCountdownFinishedListener(OnCountdownFinishedListener listener) {
        this.finishListener = listener;
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All ticks are dropped. running stays true and paused becomes true, so a later
        // startOrResume takes the resume branch.
        tickHandler.removeCallbacksAndMessages(null);
        paused = true;
    }
}
