/*
 * Draws a round record button: an outer ring, a filled inner circle, a progress arc measured
 * against max, and either a static centred image or six bouncing bars while running. playAnimation
 * sets progress to max and starts two loops. A Handler on the main looper lowers progress by 200
 * every 200 ms, and a repeating ValueAnimator sweeps the bar phase. When progress drops below
 * zero, it stops the bars and calls the listener. resetAnimation and detaching from the window
 * stop both loops.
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

import com.alvimex.book.utils.common.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RecordAnimationView extends View {
    private static final int BAR_COUNT = 6;
    /**
     * The Handler is bound to the main looper, so its countdown ticks run on the UI thread.
     */
    private final Handler handler;
    // 用于产生随机数
    private final Random random;
    // 最大进度
    private int max;
    // 当前进度
    private int progress;
    // 外圆圆的颜色
    private int ringColor;
    // 内圆圆的颜色
    private int backgroundColor;
    // 外圆进度条的颜色
    private int progressColor;
    // 外圆画笔
    private Paint ringPaint;
    // 录音振幅条画笔
    private final Paint barPaint;
    // 外圆画笔的大小
    private float ringStrokeWidth;

    private Bitmap normalImage;
    /**
     * These set the drawn size of the static image, which is centred in the view.
     */
    private float imageWidth, imageHeight;
    private Rect imageBounds;

    /**
     * This flag decides whether onDraw draws the bars or the static image.
     */
    private boolean running = false;

    // 振幅条区域中心的x坐标
    private float centerX;
    // 振幅条区域中心的y坐标
    private float centerY;
    // 录音长按振幅条
    private List<BarState> bars;
    /**
     * The bar geometry is computed on the first draw while running (while centerX is still 0) and
     * reused after that.
     */
    private float barWidth, barHalfWidth, barMaxHeight, barSpacing, barCornerRadius;
    private double baseAngle, lastBarAngle;
    /**
     * The current phase from the animator, from 0 to 180 degrees, added to each bar's own angle.
     */
    private float angle;
    private float currentBarHeight;
    // 动画
    private ValueAnimator animator;

    public interface OnCompleteListener {
        void onComplete();
    }

    public RecordAnimationView(Context context) {
        this(context, null);
    }

    public RecordAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.textbook_RecordAnimationView);
        ringColor = array.getColor(R.styleable.textbook_RecordAnimationView_textbook_roundColor, Color.RED);
        backgroundColor = array.getColor(R.styleable.textbook_RecordAnimationView_textbook_bgColor, Color.RED);
        progressColor = array.getColor(R.styleable.textbook_RecordAnimationView_textbook_roundProgressColor, Color.GREEN);
        ringStrokeWidth = array.getDimension(R.styleable.textbook_RecordAnimationView_textbook_roundWidth, 5);
        imageWidth = array.getDimension(R.styleable.textbook_RecordAnimationView_textbook_image_with, 0);
        imageHeight = array.getDimension(R.styleable.textbook_RecordAnimationView_textbook_image_height, 0);
        max = array.getInteger(R.styleable.textbook_RecordAnimationView_textbook_max, 100);
        Drawable normalDrawable = array.getDrawable(R.styleable.textbook_RecordAnimationView_textbook_image_normal);
        if (normalDrawable instanceof BitmapDrawable) {
            normalImage = ((BitmapDrawable) normalDrawable).getBitmap();
        }

        array.recycle();
        handler = new Handler(context.getMainLooper());
        random = new Random();
        ringPaint = new Paint();

        // paint初始化
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.WHITE);
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    // 记录柱条的状态
    static class BarState {
        /**
         * index is the bar's slot; angle is its fixed phase offset, which makes neighbouring bars
         * move out of step.
         */
        int index;
        double angle;

        public BarState(int index, double angle) {
            this.index = index;
            this.angle = angle;
        }

        public double getAngle() {
            return angle;
        }

        public int getIndex() {
            return index;
        }

        public void setAngle(double angle) {
            this.angle = angle;
        }

        public void setIndex(int index) {
            this.index = index;

        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both the countdown and the animator are stopped, so neither keeps invalidating a
        // detached view.
        handler.removeCallbacksAndMessages(null);
        cancelAnimator();
    }

    // 绘制View
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int radiusOuter = getWidth() / 2;
        // The ring's stroke is centred on its radius, so half the stroke is subtracted to keep it
        // inside the view. For example, width 100 and stroke 5 give radius 47.
        int radius = (int) (radiusOuter - ringStrokeWidth / 2);
        // 画最外层的大圆环
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setAntiAlias(true);
        canvas.drawCircle(radiusOuter, radiusOuter, radius, ringPaint);

        ringPaint.setColor(backgroundColor);
        ringPaint.setStyle(Paint.Style.FILL);
        // The fill reaches the ring's inner edge.
        canvas.drawCircle(radiusOuter, radiusOuter, radius - ringStrokeWidth / 2, ringPaint);

        ringPaint.setStrokeWidth(ringStrokeWidth);
        ringPaint.setColor(progressColor);
        RectF oval = new RectF(radiusOuter - radius, radiusOuter - radius, radiusOuter + radius, radiusOuter + radius);
        ringPaint.setStyle(Paint.Style.STROKE);
        // The sweep is negative, so the arc grows counter-clockwise from 3 o'clock. For example,
        // progress 50 of 100 gives −180°, a half circle.
        canvas.drawArc(oval, 0, -(float) (progress * 360) / max, false, ringPaint);

        int left = (int) ((getWidth() - imageWidth) / 2);
        int top = (int) ((getHeight() - imageHeight) / 2);
        int right = (int) (left + imageWidth);
        int bottom =  (int)(top + imageHeight);
        imageBounds = new Rect(left,top,right,bottom);

        if (running == true) {
            if (centerX == 0) {
                centerX = getWidth()/2f;
                centerY = getHeight()/2f;

                barWidth = getWidth()/(float)BAR_COUNT;
                barHalfWidth = barWidth/2f;
                // For example, at 120 px: barWidth 20, spacing (120−40)/6 ≈ 13.3, corner radius ≈
                // 4.4, and barMaxHeight 120−80 = 40.
                barSpacing = (getWidth()-barWidth*2)/(float)BAR_COUNT;
                barCornerRadius = barSpacing/3f;
                barMaxHeight = getHeight()- barHalfWidth*8f;
            }
            // 每次初始化BAR_COUNT个动态条
            if (bars == null || bars.isEmpty()) {
                // 起始角度为72度，相邻竖条的角度相差36度
                bars = new ArrayList<>();
                // Starting from 72°, each bar is 36° above or below the previous one at random,
                // for example 36, 72, 36, 0, −36, 0.
                baseAngle = 72.0;
                for (int i = 0; i < BAR_COUNT; i++) {
                    // 随机数为1则在原角度上加规定角度，为0则减
                    int negation = random.nextInt(2);
                    // 下一个竖条的角度和上一个竖条的角度差为规定角度
                    baseAngle = lastBarAngle = negation == 0 ? baseAngle - 36.0 : baseAngle + 36.0;
                    BarState state = new BarState(i, lastBarAngle);
                    bars.add(state);
                }
            }
            for (int i = 0; i < bars.size(); i++) {
                // The height is a tenth of the maximum plus |sin(phase)| times the maximum,
                // truncated to an int. With a maximum of 40 and sin = 0.5, that is 4 + 20 = 24.
                currentBarHeight = barMaxHeight / 10f + (int) (Math.abs(Math.sin(Math.toRadians(bars.get(i).getAngle() + angle))) * barMaxHeight);

                // Each bar is centred in its spacing slot after a left inset of one barWidth, and
                // is barCornerRadius wide.
                float barLeft = barWidth + i * barSpacing + barSpacing / 2f - barCornerRadius / 2;
                float barTop = centerY - currentBarHeight / 2f;
                float barRight = barWidth + i * barSpacing + barSpacing / 2f + barCornerRadius / 2;
                float barBottom = centerY + currentBarHeight / 2f;
                canvas.drawRoundRect(barLeft, barTop, barRight, barBottom, barCornerRadius / 2, barCornerRadius / 2, barPaint);
            }
        } else {
            if (normalImage != null) {
                canvas.drawBitmap(normalImage,null,imageBounds,ringPaint);
            }
        }
    }

    /**
     * 设置最大进度
     *
     * @param max 进度
     */
    public synchronized void setMax(int max) {
        // Zero is accepted; only negative values throw.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * 设置当前进度
     * 可以实时调用刷新view
     *
     * @param progress 当前进度
     */
    public synchronized void setProgress(int progress) {
        // The value is clamped to 0..max; for example, 150 with max 100 stores 100. postInvalidate
        // allows calls from any thread.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        // 重绘
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 播放动画
     */
    public void playAnimation(OnCompleteListener listener) {
        running = true;

        // 开启录音振动动画
        startAnimator();
        // Any countdown left from an earlier call is removed before the new one is posted.
        handler.removeCallbacksAndMessages(null);
        // 每 200ms 进度减少 200，减到 0 以下时结束并回调
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.error("DOE" , "playAnim---postDelayed---" +  progress);
                // The countdown changes the field directly, without clamping. With max 1000, ticks
                // give 800, 600, 400, 200 and 0, and the sixth tick goes below zero and finishes,
                // about 1.2 s after the start.
                progress = progress - 200;
                if (progress < 0) {
                    progress = 0;
                    running = false;
                    // 停止录音振动动画
                    cancelAnimator();
                    RecordAnimationView.this.postInvalidate();

                    if (listener != null) {
                        listener.onComplete();
                    }

                    return;
                }
                RecordAnimationView.this.postInvalidate();
                handler.postDelayed(this, 200);
            }
        }, 200);
        // This runs before the first tick, which comes 200 ms later, so the countdown starts from
        // max.
        setProgress(max);
    }

    public void resetAnimation() {
        running = false;
        // Removing every pending message stops the countdown, so the listener never fires.
        handler.removeCallbacksAndMessages(null);
        // 停止录音振动动画
        cancelAnimator();

        setProgress(0);
    }

    private void startAnimator() {
        // A running animator is cancelled first, so repeated calls do not stack animators.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }

        // The sweep covers 0 to 180 because |sin| repeats every 180°, which makes the restart
        // seamless.
        animator = ValueAnimator.ofFloat(0, 180f);
        animator.addUpdateListener(animation -> {
            angle = (Float) animation.getAnimatedValue();
            invalidate();
        });
        // 反复执行
        animator.setRepeatMode(ValueAnimator.RESTART);
        // 无限重复
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // 设置动画执行时长
        animator.setDuration(1200);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void cancelAnimator() {
        // Only a running animator is cancelled and dropped; a stopped one is left as it is.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }
}
