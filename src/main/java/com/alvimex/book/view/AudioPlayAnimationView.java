/*
 * Draws a round play/pause button: an outer ring, a filled background, a progress arc that starts
 * at the top and a centred play or pause bitmap. startPlayback fills progress to max, then a
 * main-looper Handler lowers it by 200 every 200 ms, so the arc shrinks like a countdown until it
 * falls below zero, when playback ends and the listener fires. While playing, a ValueAnimator
 * updates an angle field and requests a redraw on every frame. stopPlayback and detaching from the
 * window cancel both the pending ticks and the animator.
 */
package com.alvimex.book.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.List;
import java.util.Random;

import com.alvimex.book.R;

public class AudioPlayAnimationView extends View {

    private int roundColor;
    private int bgColor;
    private int progressColor;
    private float roundWidth;

    /**
     * Size of the centred bitmap in pixels. The default 0 gives an empty target rect.
     */
    private float imageWidth;
    private float imageHeight;
    private Rect imageRect;

    /**
     * max is the progress value that maps to a full 360-degree arc. setProgress keeps progress
     * within 0..max.
     */
    private int max;
    private int progress;

    /**
     * While true the pause bitmap is drawn, otherwise the play bitmap.
     */
    private boolean playing = false;

    /**
     * Runs the countdown ticks on the main thread. removeCallbacksAndMessages(null) drops every
     * pending tick.
     */
    private final Handler handler;

    private Bitmap playImage;
    private Bitmap pauseImage;

    private Paint paint;
    private final Paint highlightPaint;

    /**
     * Set by the animator to values from 0 to 180 on each frame.
     */
    private float angle;
    private float pulseScale;
    private float pulseOffset;
    private ValueAnimator animator;

    private final Random random;
    private List<Bar> bars;
    private double barSpeed;
    private double barPhase;
    private float centerRadius;
    private float innerRadius;
    private float outerRadius;
    private float dashLength;
    private float sweepStart;
    private float sweepEnd;

    private static final int BAR_COUNT = 6;

    public AudioPlayAnimationView(Context context) {
        this(context, null);
    }

    public AudioPlayAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styled attributes. The defaults are a red ring and background, green progress, a
     * 5px ring width and max 100. Only BitmapDrawable images are taken; other drawable types leave
     * the bitmap null, and then no image is drawn.
     */
    public AudioPlayAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.textbook_AudioPlayAnimationView);

        roundColor = typedArray.getColor(R.styleable.textbook_AudioPlayAnimationView_textbook_roundColor2, 0xFFFF0000);

        bgColor = typedArray.getColor(R.styleable.textbook_AudioPlayAnimationView_textbook_bgColor2, 0xFFFF0000);
        progressColor = typedArray.getColor(R.styleable.textbook_AudioPlayAnimationView_textbook_roundProgressColor2,
                Color.GREEN);
        roundWidth = typedArray.getDimension(R.styleable.textbook_AudioPlayAnimationView_textbook_roundWidth2, 5.0f);

        imageWidth = typedArray.getDimension(R.styleable.textbook_AudioPlayAnimationView_textbook_image_with2, 0f);
        imageHeight = typedArray.getDimension(R.styleable.textbook_AudioPlayAnimationView_textbook_image_height2, 0f);
        max = typedArray.getInteger(R.styleable.textbook_AudioPlayAnimationView_textbook_max2, 100);

        Drawable playDrawable = typedArray.getDrawable(R.styleable.textbook_AudioPlayAnimationView_textbook_image_play2);
        if (playDrawable instanceof BitmapDrawable) {
            playImage = ((BitmapDrawable) playDrawable).getBitmap();
        }
        Drawable pauseDrawable = typedArray.getDrawable(R.styleable.textbook_AudioPlayAnimationView_textbook_image_pause2);
        if (pauseDrawable instanceof BitmapDrawable) {
            pauseImage = ((BitmapDrawable) pauseDrawable).getBitmap();
        }
        // The TypedArray must be recycled once all values are read. The bitmaps were already taken
        // from their drawables.
        typedArray.recycle();

        handler = new Handler(context.getMainLooper());
        random = new Random();

        paint = new Paint();
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.WHITE);
        highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Cancels a running animator before creating a new one, so two animators never update angle at
     * once. The new one goes from 0 to 180 linearly over 1200 ms and restarts forever.
     */
    private void startSpinner() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofFloat(0, 180);
        animator.addUpdateListener(animation -> {
            angle = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Only a running animator is cancelled and cleared; a non-running one is left in the field.
     */
    private void stopSpinner() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Example with max 1000: progress goes 1000, 800, 600, 400, 200, 0, then -200 on the seventh
     * tick, which is clamped to 0 and completes after about 1400 ms. With the default max of 100,
     * the first tick at 200 ms already completes.
     */
    public void startPlayback(OnCompleteListener listener) {
        playing = true;
        startSpinner();
        // Clears ticks from an earlier call, so a restart never runs two countdowns at once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Writes the field directly rather than through setProgress, so the clamp below is
                // the only range check here.
                progress -= 200;
                if (progress < 0) {
                    progress = 0;
                    playing = false;
                    stopSpinner();
                    // Redraws with an empty arc and the play image before notifying the listener.
                    postInvalidate();
                    if (listener != null) {
                        listener.onComplete();
                    }
                } else {
                    postInvalidate();
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);

        // Runs after the tick is posted; that is harmless because the first tick fires only 200 ms
        // later on the same looper.
        setProgress(max);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Cancels ticks and the spinner and clears the arc. The listener is not called.
     */
    public void stopPlayback() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        stopSpinner();
        setProgress(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks and the animator so neither keeps redrawing a view that is no longer
        // attached.
        stopPlayback();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width sets both centre coordinates, so the view is drawn as a square. Example: width
        // 100 and roundWidth 10 give centre 50 and radius 45; the stroke then covers radii 40 to
        // 50.
        int centre = getWidth() / 2;
        int radius = (int) (centre - roundWidth / 2);

        // outer ring
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

        // background color
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        // Fills up to the inner edge of the ring stroke: 45 - 5 = 40 in the example above.
        canvas.drawCircle(centre, centre, radius - roundWidth / 2, paint);

        paint.setStrokeWidth(roundWidth);
        paint.setColor(progressColor);

        RectF oval = new RectF(centre - radius, centre - radius, centre
                + radius, centre + radius);

        paint.setStyle(Paint.Style.STROKE);
        // A start angle of 270 is the top of the circle. The sweep runs clockwise and is
        // 360*progress/max, so progress 25 with max 100 gives 90 degrees.
        canvas.drawArc(oval, 270, (float) (360 * progress) / max, false, paint);

        // image
        int left = (int) ((getWidth() - imageWidth) / 2);
        int top = (int) ((getHeight() - imageHeight) / 2);
        int right = (int) (left + imageWidth);
        int bottom = (int) (top + imageHeight);
        imageRect = new Rect(left, top, right, bottom);
        if (playing) {
            if (pauseImage != null) {
                canvas.drawBitmap(pauseImage, null, imageRect, paint);
            }

        } else {
            if (playImage != null) {
                canvas.drawBitmap(playImage, null, imageRect, paint);
            }
        }
    }

    /**
     * Zero is accepted. The current progress is not re-clamped to the new max.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Out-of-range values are clamped: with max 100, -5 becomes 0 and 150 becomes 100.
     * postInvalidate can be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;;
        postInvalidate();
    }

    /**
     * Holds an index paired with a double value, with plain getters and setters.
     */
    static class Bar {
        int index;
        double value;

        public Bar(int index, double value) {
            this.index = index;
            this.value = value;
        }

        public double getValue() {
            return value;
        }

        public int getIndex() {
            return index;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }
}
