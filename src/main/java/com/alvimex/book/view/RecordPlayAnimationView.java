/*
 * Draws a round play button: a colored ring, a filled inner disc, a progress arc over the ring,
 * and a centered play or pause bitmap chosen by the playing flag. Calling play sets progress to
 * max and starts a main-thread countdown that lowers progress by 200 every 200 ms and redraws on
 * each tick. When progress drops below zero, the countdown clears playing, stops the rotation
 * animator and calls the listener. reset and detaching from the window cancel pending ticks and
 * the animator, and max bounds both the arc sweep and setProgress.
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

import com.alvimex.book.R;
import androidx.core.content.ContextCompat;

import java.util.List;
import java.util.Random;

public class RecordPlayAnimationView extends View {

    /**
     * Callback that play's countdown invokes on the main thread once progress has run out.
     */
    public interface PlayCompleteListener{
        void onComplete();
    }

    private static final int POINT_COUNT = 6;    // 点数

    private int roundColor;

    private int bgColor;

    private int progressColor;

    /**
     * Ring stroke width in pixels, 5 when the attribute is absent; half of it also insets the arc
     * radius and the inner disc.
     */
    private float roundWidth;

    /**
     * Bitmap destination size in pixels; at the default 0 the destination rect is empty, so no
     * bitmap shows.
     */
    private float imageWidth;

    private float imageHeight;

    /**
     * Upper bound for progress and the value that maps to a full 360-degree arc; 100 unless set by
     * attribute or setMax.
     */
    private int max;

    private int progress;

    /**
     * While true onDraw shows the pause bitmap, otherwise the play bitmap.
     */
    private boolean playing = false;

    private Bitmap playBitmap;

    private Bitmap pauseBitmap;

    private Rect imageRect;

    private Paint paint;

    /**
     * Bound to the main looper, so countdown ticks and the completion callback run on the UI
     * thread whichever thread calls play.
     */
    private final Handler handler;

    private final Random random;

    private List<ProgressPoint> points;

    private double lastX, lastY;

    private float offsetX, offsetY, previousProgress;

    private final Paint fillPaint;


    /**
     * Loops 0 to 180 every 1200 ms, writing rotation and invalidating on each frame while playing.
     */
    private ValueAnimator animator;

    private float rotation, scaleX, scaleY, pivotX, pivotY, alpha;

    /**
     * A running animator is cancelled before a fresh one is made, so two loops never write
     * rotation at once.
     */
    private void startAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofFloat(0, 180);
        animator.addUpdateListener(animation -> {
            rotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Only a running animator is cancelled and dropped; a finished or idle one stays referenced.
     */
    private void stopAnimator(){
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    public RecordPlayAnimationView(Context context) {
        this(context, null);
    }

    public RecordPlayAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordPlayAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.textbook_RecordPlayAnimationView);
        roundColor = array.getColor(R.styleable.textbook_RecordPlayAnimationView_textbook_roundColor1, Color.RED);
        bgColor = array.getColor(R.styleable.textbook_RecordPlayAnimationView_textbook_bgColor1, Color.RED);
        progressColor = array.getColor(R.styleable.textbook_RecordPlayAnimationView_textbook_roundProgressColor1, Color.GREEN);
        roundWidth = array.getDimension(R.styleable.textbook_RecordPlayAnimationView_textbook_roundWidth1, 5);
        imageWidth = array.getDimension(R.styleable.textbook_RecordPlayAnimationView_textbook_image_with1, 0);
        imageHeight = array.getDimension(R.styleable.textbook_RecordPlayAnimationView_textbook_image_height1, 0);
        max = array.getInteger(R.styleable.textbook_RecordPlayAnimationView_textbook_max1, 100);
        Drawable d;
        d = array.getDrawable(R.styleable.textbook_RecordPlayAnimationView_textbook_image_play1);
        // Only BitmapDrawable resources are kept; any other drawable type leaves the bitmap null
        // and onDraw skips drawing it.
        if (d instanceof BitmapDrawable) {
            playBitmap = ((BitmapDrawable) d).getBitmap();
        }
        d = array.getDrawable(R.styleable.textbook_RecordPlayAnimationView_textbook_image_pause1);
        if (d instanceof BitmapDrawable) {
            pauseBitmap = ((BitmapDrawable) d).getBitmap();
        }
        array.recycle();

        handler = new Handler(context.getMainLooper());
        random = new Random();
        paint = new Paint();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    /**
     * With max 1000, ticks at 200 to 1000 ms step progress to 800, 600, 400, 200, 0, and the tick
     * at 1200 ms reaches -200, clamps to 0 and completes, so a run lasts max plus 200 ms when max
     * is a multiple of 200.
     */
    public void play(PlayCompleteListener l) {
        /* play */
        playing = true;

        startAnimator();

        // Drops ticks left from an earlier play so a second call restarts the countdown instead of
        // running two at once.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Writes the field directly rather than through setProgress, so clamping to 0 is
                // done here.
                progress = progress - 200;
                if( progress < 0 ) {
                    progress = 0;
                    playing = false;

                    stopAnimator();

                    postInvalidate();
                    if( l != null ) {
                        l.onComplete();
                    }
                }else {
                    postInvalidate();
                    // Reposts this same runnable, keeping one chain of ticks alive until progress
                    // runs out.
                    handler.postDelayed(this, 200);
                }
            }
        }, 200);

        // Fills the arc before the first tick, which runs 200 ms later, so the countdown starts
        // from max.
        setProgress(max);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Cancels pending ticks without calling the listener, and empties the arc.
     */
    public void reset(){
        playing = false;
        handler.removeCallbacksAndMessages(null);
        stopAnimator();
        setProgress(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks and the animator so neither keeps invalidating a view that has left the
        // window.
        handler.removeCallbacksAndMessages(null);
        stopAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // output big & small circle
        int centerX = getWidth() / 2;
        // The vertical center is taken from the width, not the height, so the circle sits at half
        // the width from the top.
        int centerY = centerX;
        // Pulling the radius in by half the stroke keeps the ring inside the width; width 100 with
        // roundWidth 10 gives center 50 and radius 45.
        int radius = (int) (centerX - roundWidth / 2);

        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
        // The disc reaches the ring's inner edge: radius minus half the stroke.
        canvas.drawCircle(centerX, centerX, radius - roundWidth/2, paint);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(centerX - radius, centerX - radius,
                centerX + radius, centerX + radius);
        paint.setStyle(Paint.Style.STROKE);
        // Sweep is progress over max of a full turn; progress 25 with max 100 sweeps 90 degrees.
        canvas.drawArc(oval, 0, -(float) (progress * 360) / max, false,
                paint);    // negative sweep: arc runs counter-clockwise from the 3 o'clock position

        // Unlike the circle, the bitmap rect is centered on both the full width and the full
        // height.
        int left = (int) ((getWidth() - imageWidth) / 2);
        int top = (int) ((getHeight() - imageHeight) / 2);
        imageRect = new Rect(left, top, (int) (left + imageWidth), (int) (top + imageHeight));

        if( playing ) {
            if( pauseBitmap != null ) {
                canvas.drawBitmap(pauseBitmap, null, imageRect, paint);
            }
        } else {
            if( playBitmap != null ) {
                canvas.drawBitmap(playBitmap, null, imageRect, paint);
            }
        }
    }

    public void setBgColor(int color) {
        this.bgColor = color;

        invalidate();
    }

    /**
     * Rejects negatives but leaves current progress unchanged and does not redraw.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Renders any drawable, not only bitmaps, into an ARGB_8888 bitmap at its intrinsic size; an
     * unknown resource that yields null leaves the current image as is.
     */
    public void setPlayImage(int id) {
        Drawable d = ContextCompat.getDrawable(getContext(), id);
        if (d == null) {
            return;
        }
        if( d instanceof BitmapDrawable ) {
            playBitmap = ((BitmapDrawable) d).getBitmap();
        }

        Bitmap bitmap;
        int bitmapWidth = d.getIntrinsicWidth();
        int bitmapHeight = d.getIntrinsicHeight();

        // Drawables with no intrinsic size report zero or negative dimensions, so a 1x1 bitmap is
        // used to keep createBitmap from failing.
        if( bitmapWidth <= 0 || bitmapHeight <= 0) {
            bitmapWidth = 1;
            bitmapHeight = 1;
        }
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        // The rendered copy replaces whatever was assigned above for both bitmap and non-bitmap
        // drawables.
        playBitmap = bitmap;
        invalidate();
    }

    /**
     * Set progress, clamped to [0, max]
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress <= max) {
            this.progress = progress;
        }else {
            this.progress = max;
        }
        // postInvalidate is used so this may be called from any thread.
        postInvalidate();
    }

    /**
     * Mutable pair of an integer index and a double value, the element type of the points list.
     */
    static class ProgressPoint {
        int index;
        double value;

        public ProgressPoint(int index, double value) {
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
