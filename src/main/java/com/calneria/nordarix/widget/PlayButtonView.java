/*
 * Draws a round play/pause control entirely on the canvas, in three looks. Not playing: a grey
 * ring, a red progress arc and a triangle. Playing: the same rings with two pause bars. Playing
 * while loading: a spinner of twelve fading ticks. getWidthAndHeight builds all geometry and
 * paints from onMeasure, and onDraw relies on them. A tap flips mIsPlaying and, depending on
 * mIsLoading, starts the spinner animator or stops it, then notifies StatusChangeListener.
 * setState lets the owner push the real player state back in, and the animator's tick index
 * becomes the spinner's rotation.
 */
package com.calneria.nordarix.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 播放界面 中心的 播放/暂停按钮  加载
 */
public class PlayButtonView extends View {

    /**
     * 将 dp 转换为 px
     *
     * @param context 上下文
     * @param dpValue 传入 dp
     * @return 返回 px
     */
    public static int dpToPx(Context context, float dpValue) {
        // Multiplies dp by display density and truncates; 26 dp at density 3.0 gives 78 px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics());
    }

    private class FloatPoint {
        float x;
        float y;
    }

    /**
     * 等边三角形
     */
    private final Point mPausePoint1 = new Point();
    /**
     * Vertices of the play triangle, set in getWidthAndHeight.
     */
    private final Point mPausePoint2 = new Point();
    private final Point mPausePoint3 = new Point();

    private int mWidth;//控件宽度
    private int mHeight;//控件高度
    private int mCenterX;//圆心 横坐标
    private int mCenterY;//圆心 纵坐标
    private int mRadius;//圆的半径
    private int mWidthTwelfth;
    private int mWidthFourTwelfths;
    //暂停图标 区域
    private int mPauseLeft;
    private int mPauseTop;
    private int mPauseRight;
    private int mPauseBottom;

    //三角形
    private final Path mPath = new Path();
    //中心播放键 圆 大小
    private final RectF mPauseRectF1 = new RectF();//大
    /**
     * Both rectangles are insets of the view's circle, sized so half of each stroke lies inside
     * the radius.
     */
    private final RectF mPauseRectF2 = new RectF();//小
    /**
     * Together with mIsLoading, selects which of the three looks onDraw paints.
     */
    private boolean mIsPlaying = false;//是否播放中
    private boolean mIsLoading = true;// 是否加载中
    private final Paint mPaint1 = new Paint();
    private final Paint mPaint2 = new Paint();
    private final Paint mPaint3 = new Paint();
    private Paint mTickPaint;
    private Rect mTickBounds;
    private ValueAnimator valueAnimator;
    private StatusChangeListener listener;
    private final int mOffset = 0;
    private final String[] mTickColorStrings = new String[]{"#bbbbbb", "#aaaaaa", "#999999", "#888888", "#777777", "#666666"};

    private static final int TICK_COUNT = 12;
    /**
     * 360 / 12 = 30 degrees between ticks.
     */
    private static final int TICK_ANGLE = 360 / TICK_COUNT;
    /**
     * Spinner box side: 52 / 2 is integer 26 dp, converted to px; it does not depend on the view's
     * size.
     */
    private final int mDefaultWidth;

    public PlayButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultWidth = dpToPx(context, 52 / 2);
        resetState();
    }

    /**
     * 绘制加载中
     *
     * @param canvas
     * @param rotateDegrees
     */
    private void drawTicks(Canvas canvas, int rotateDegrees) {
        // At a 78 px box, ticks are 6 px wide and 19 px long.
        final int tickWidth = mDefaultWidth / 12;//扇形线宽
        final int tickLength = mDefaultWidth / 4;//扇形长度
        // Alpha rises by 255 / 12 = 21.25 per tick, from 21 up to 255, so the last tick drawn is
        // opaque and the earlier ones form a fading tail.
        final float alphaInterval = 255.0f / (TICK_COUNT);
        mTickPaint.setStrokeWidth(tickWidth);

        // Rotates about, and moves the origin to, (mDefaultWidth / 2, mDefaultWidth / 2), the
        // centre of the spinner box at the view's top-left.
        canvas.rotate(rotateDegrees, mDefaultWidth / 2, mDefaultWidth / 2);
        canvas.translate(mDefaultWidth / 2, mDefaultWidth / 2);
        for (int i = 0; i < TICK_COUNT; i++) {
            // Rotations add up, 30 degrees per pass, while the two translations cancel, so twelve
            // passes sweep the full circle.
            canvas.rotate(TICK_ANGLE);
            mTickPaint.setAlpha((int) ((i + 1) * alphaInterval));
            // Moves out to half a tick width inside the box edge and draws the tick toward the
            // centre.
            canvas.translate(0, -mDefaultWidth / 2 + tickWidth / 2);
            canvas.drawLine(0, 0, 0, tickLength, mTickPaint);
            canvas.translate(0, mDefaultWidth / 2 - tickWidth / 2);
        }
    }


    private void resetState() {
    }

    /**
     * Recomputes all drawing parameters from the measured size. For 120 x 100 this gives centre
     * (60,50), radius 50 (half the smaller side) and ring strokes of 8 px.
     */
    private void getWidthAndHeight() {
        //先获取测量宽高
        mHeight = getMeasuredHeight();
        mWidth = getMeasuredWidth();
        //横坐标圆的原点
        mCenterX = mWidth / 2;
        //纵坐标原点
        mCenterY = mHeight / 2;
        //圆的半径
        //根据宽高取最小值
        mRadius = mHeight < mWidth ? mHeight / 2 : mWidth / 2; //圆的半径
        mWidthTwelfth = mWidth / 12;
        mWidthFourTwelfths = mWidthTwelfth * 4;

        final int rectangleWidth = outerRingWidth(mRadius);//大圆环 线宽
        // outerRingWidth also returns radius / 6, so the two rectangles come out identical and the
        // red arc lies on top of the grey ring.
        final int circularRingWidth = mRadius / 6;//圆环 线宽

        //大圆的边框
        mPauseRectF1.left = mCenterX - (mRadius - rectangleWidth / 2.0f);
        // Inset by half the stroke: with radius 50 and stroke 8 the edge sits at 46, so the stroke
        // spans 42 to 50 from the centre.
        mPauseRectF1.top = mCenterY - (mRadius - rectangleWidth / 2.0f);
        mPauseRectF1.right = mCenterX + (mRadius - rectangleWidth / 2.0f);
        mPauseRectF1.bottom = mCenterY + (mRadius - rectangleWidth / 2.0f);

        mPauseRectF2.left = mCenterX - (mRadius - circularRingWidth / 2.0f);
        mPauseRectF2.top = mCenterY - (mRadius - circularRingWidth / 2.0f);
        mPauseRectF2.right = mCenterX + (mRadius - circularRingWidth / 2.0f);
        mPauseRectF2.bottom = mCenterY + (mRadius - circularRingWidth / 2.0f);

        //设置 圆环画笔
        mPaint1.setColor(0x66DFDFDF);
        mPaint1.setStrokeWidth(rectangleWidth);
        mPaint1.setAntiAlias(true);
        mPaint1.setStyle(Paint.Style.STROKE);

        //设置细线加载渐变 画笔
        mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The tick paint is recreated on each geometry pass; drawTicks sets its width and alpha
        // per draw.
        mTickPaint.setColor(0x66DFDFDF);

        //设置 小圆环画笔
        mPaint2.setStrokeCap(Paint.Cap.ROUND);
        mPaint2.setColor(0xFFFD5655);
        mPaint2.setStrokeWidth(circularRingWidth);
        mPaint2.setAntiAlias(true);
        mPaint2.setStyle(Paint.Style.STROKE);

        //设置 暂停两个竖线 画笔
        mPaint3.setColor(0xFFFD5655);
        mPaint3.setStrokeCap(Paint.Cap.ROUND);
        mPaint3.setStrokeWidth(1);
        mPaint3.setAntiAlias(true);
        mPaint3.setStyle(Paint.Style.FILL);

        //执行三角形的3个点
        //第一个边角点
        mPausePoint1.x = mCenterX + mRadius / 2;
        // This gives an equilateral triangle centred on the circle. For centre (60,60) and radius
        // 60: (90,60), (45,34) and (45,85).
        mPausePoint1.y = mCenterY;

        //C+(A-C)*cos(60°) = C+(A-C)/2 = (A+C)/2  A=mCenterX-mRadius*cos60
        final double sin60 = Math.sin(Math.toRadians(60));
        final double cos60 = Math.cos(Math.toRadians(60));

        //第二个边角点
        mPausePoint2.x = (int) ((mCenterX - mRadius * cos60 + mCenterX) / 2);
        mPausePoint2.y = (int) ((mCenterY - mRadius * sin60 + mCenterY) / 2);
        //第三个边角点
        mPausePoint3.x = (int) ((mCenterX - mRadius * cos60 + mCenterX) / 2);
        mPausePoint3.y = (int) ((mCenterY + mRadius * sin60 + mCenterY) / 2);

        // The pause box is a square of side 2r/3. onDraw fills its left and right quarters as
        // bars, so radius 60 gives 10 px bars with a 20 px gap.
        mPauseLeft = mCenterX - mRadius / 3;
        mPauseTop = mCenterY - mRadius / 3;
        mPauseRight = mCenterX + mRadius / 3;
        mPauseBottom = mCenterY + mRadius / 3;
    }

    private static int outerRingWidth(int radius) {
        return radius / 6;
    }


    public boolean isLoading() {
        return mIsLoading;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }


    /**
     * 设置播放状态
     *
     * @param isPlaying 是否播放状态
     * @param isLoading 是否加载缓冲状态
     */
    public void setState(boolean isPlaying, boolean isLoading) {
        // Playing while loading disables the view. Playing and ready enables it and reports
        // onPlayRequested(2). Paused just enables it. The spinner animator is neither started nor
        // stopped here.
        this.mIsPlaying = isPlaying;//播放状态
        this.mIsLoading = isLoading;//缓冲加载状态

        if (isPlaying) {//如果是播放状态
            if (isLoading) {//加载中
                setEnabled(false);//禁止交互
            } else {//加载缓冲完毕 就绪
                setEnabled(true);//允许交互
                resetState();
                if (listener != null) {
                    listener.onPlayRequested(2);
                }
            }
        } else {//暂停播放
            setEnabled(true);//允许交互
            resetState();
        }

        invalidate();
    }


    public void startLoading() {
        if (valueAnimator == null) {
            // Steps the tick index from 0 to 11 over 600 ms (about 50 ms per step) and repeats
            // until cancelled.
            valueAnimator = ValueAnimator.ofInt(0, TICK_COUNT - 1);
            valueAnimator.addUpdateListener(updateListener);
            valueAnimator.setDuration(600);
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        } else if (!valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    public void stopAnimation() {
        if (valueAnimator != null) {
            valueAnimator.removeUpdateListener(updateListener);
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
            // Dropping the instance makes the next startLoading build a fresh animator with the
            // listener attached again.
            valueAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the animator so it stops invalidating a view that has left the window.
        stopAnimation();
    }

    /**
     * Animated index 0..11; onDraw multiplies it by 30 to get the spinner's rotation.
     */
    private int mCurrentTickIndex = 0;
    private final ValueAnimator.AnimatorUpdateListener updateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrentTickIndex = (Integer) animation.getAnimatedValue();
                    invalidate();
                }
            };


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsPlaying) {//播放中 显示暂停 Pause 按钮
            if (mIsLoading) {
                // The saved layer, restored below, also undoes the rotations and translations
                // drawTicks leaves on the canvas.
                int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                drawTicks(canvas, mCurrentTickIndex * TICK_ANGLE);

                canvas.restoreToCount(layerId);
            } else {
                //画两个圆环
                canvas.drawArc(mPauseRectF1, 0, 360, false, mPaint1);
                // Sweep is progress times 3.6 degrees, clockwise from 12 o'clock: 25 gives 90
                // degrees.
                canvas.drawArc(mPauseRectF2, -90, mProgress * 3.6f, false, mPaint2);
                //画两个竖线状暂停
                canvas.drawRect(mPauseLeft, mPauseTop, mPauseLeft + (mPauseRight - mPauseLeft) / 4.0f, mPauseBottom, mPaint3);
                // Right bar: from three quarters of the box width to its right edge.
                canvas.drawRect(mPauseLeft + (mPauseRight - mPauseLeft) * 3 / 4.0f, mPauseTop, mPauseRight, mPauseBottom, mPaint3);
            }
        } else {//暂停中 显示为 三角播放 play 按钮
            //画两个圆环
            canvas.drawArc(mPauseRectF1, 0, 360, false, mPaint1);
            canvas.drawArc(mPauseRectF2, -90, mProgress * 3.6f, false, mPaint2);

            // The triangle path is rebuilt on each draw from the cached vertices.
            mPath.reset();
            //画三角形
            //处理播放所需 几个 顶尖顶点
            mPath.moveTo(mPausePoint1.x, mPausePoint1.y);
            mPath.lineTo(mPausePoint2.x, mPausePoint2.y);
            mPath.lineTo(mPausePoint3.x, mPausePoint3.y);
            mPath.close();

            canvas.drawPath(mPath, mPaint3);
        }

    }

    //是否执行过
    private boolean mDone = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //首次测量及尺寸变化后计算绘制参数
        if (!mDone || mWidth != getMeasuredWidth() || mHeight != getMeasuredHeight()) {
            // Runs on the first measure and whenever the measured size differs from the cached
            // mWidth and mHeight.
            getWidthAndHeight();
            mDone = true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts on ACTION_DOWN. Switching to playing while loading calls onPlayStart and spins;
        // playing and ready stops the spinner and calls onPlayRequested(1); pausing calls pause().
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsPlaying = !mIsPlaying;//切换播放状态  播放→暂停  暂停→播放
                if (mIsPlaying) {
                    if (mIsLoading) {
                        if (listener != null) {
                            listener.onPlayStart();
                        }
                        setEnabled(false);
                        startLoading();
                    } else {
                        setEnabled(true);
                        stopAnimation();
                        if (listener != null) {
                            listener.onPlayRequested(1);
                        }
                    }
                } else {//暂停
                    setEnabled(true);
                    stopAnimation();
                    if (listener != null) {
                        listener.pause();
                    }
                }
                invalidate();//重绘
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL://监听被拦截后
                break;
        }
        return true;
    }

    /**
     * Changes the flag without invalidating; the new look appears at the next redraw.
     */
    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
    }

    public void setOnStatusChangeListener(StatusChangeListener listener) {
        this.listener = listener;
    }

    public void setPlaying(boolean isPlaying) {
        mIsPlaying = isPlaying;
    }

    //进度 0-100
    private float mProgress;

    /**
     * Clamps to 0..100: 130 becomes 100, a full circle, and -5 becomes 0.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        if (mProgress < 0) {
            mProgress = 0;
        } else if (mProgress > 100) {
            mProgress = 100;
        }
        invalidate();
    }


    /**
     * onPlayRequested gets 1 when a tap starts playback and 2 when setState reports it ready.
     */
    public interface StatusChangeListener {
        void pause();

        void onPlayStart();

        void onPlayRequested(int source);
    }
}
