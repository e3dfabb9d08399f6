/*
 * Draws a straight progress track near the bottom of the view, with a translucent rounded bubble
 * above it that shows a text label. onSizeChanged builds the track path and gives it to the shared
 * PathMeasure. On each draw, that measure turns the fraction in progress into a distance along the
 * track. drawProgress cuts the filled segment up to that distance, and drawBubble finds the point
 * at the same distance to place the bubble's pointer. The setters only store state and invalidate.
 * Until the first size change the measure has no path, so its length is 0 and both the segment and
 * the bubble sit at distance 0.
 */
package com.alvimex.book.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvimex.book.R;

import com.alvimex.book.utils.common.ScreenUtils;

public class BubbleProgressView extends View {
    private Paint progressPaint, bubblePaint, textPaint;
    private Path trackPath, progressPath, bubblePath;
    private PathMeasure pathMeasure;
    /**
     * Only textColor gets its value here; trackColor and progressColor are set in initPaints.
     */
    private int trackColor, progressColor, textColor = Color.WHITE;
    /**
     * strokeWidth is in raw pixels. It sets the bar thickness and also the vertical offsets of the
     * track and the bubble pointer.
     */
    private float strokeWidth = 10, progress = 0f;
    /**
     * In pixels: arrowHalfWidth is both half the pointer's base and the pointer's height;
     * cornerRadius rounds the bubble box.
     */
    private float arrowHalfWidth = 8f, cornerRadius = 5f;

    private String text = "0%";
    private float textSize = 12f;
    /**
     * Added once to each text dimension, so centred text gets about half of it (13 px) on each
     * side.
     */
    private float bubblePadding = 26f;
    private Paint.FontMetricsInt fontMetrics;

    public BubbleProgressView(Context context) {
        this(context, null);
    }

    public BubbleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setStrokeCap(Paint.Cap.ROUND);
        bubblePaint.setStyle(Paint.Style.FILL);
        bubblePaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(1f);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        // textSize is in dp and is converted to pixels here, so the label scales with screen
        // density.
        textPaint.setTextSize(ScreenUtils.dpToPx(getContext(), textSize));
        textPaint.setTextAlign(Paint.Align.CENTER);

        trackPath = new Path();
        progressPath = new Path();
        bubblePath = new Path();
        pathMeasure = new PathMeasure();

        // 进度和轨道颜色
        trackColor = 0xFF9BB9F9;
        progressColor = getResources().getColor(R.color.white);
        bubblePaint.setColor(Color.parseColor("#55000000"));
        //文字设置
        fontMetrics = textPaint.getFontMetricsInt();
    }

    /**
     * 设置进度和文本
     */
    public void setProgressAndText(float progress, String text) {
        // The text is stored independently of progress, so the caller keeps the two consistent.
        this.progress = progress;
        this.text = text;
        invalidate();
    }

    /**
     * 设置进度，供属性动画 "progress" 调用
     */
    public void setProgress(float progress) {
        // ObjectAnimator in setProgressWithAnim finds this method by the property name "progress",
        // so it must stay public with this name and a float argument.
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn before the bubble so the bubble paints over it.
        drawProgress(canvas);
        drawBubble(canvas);
    }

    /**
     * 绘制轨道和进度
     */
    private void drawProgress(Canvas canvas) {
        // 重置进度路径
        progressPath.reset();

        // 绘制轨道
        progressPaint.setColor(trackColor);
        // One paint serves both layers: it is recoloured to the track colour here and to the
        // progress colour before the second draw.
        canvas.drawPath(trackPath, progressPaint);

        // 绘制进度
        float stopD = pathMeasure.getLength() * progress;
        // Example: with width 400 the track runs from x=30 to x=370, so its length is 340;
        // progress 0.5 gives stopD 170, and the segment ends at x=200.
        pathMeasure.getSegment(0, stopD, progressPath, true);
        progressPaint.setColor(progressColor);
        canvas.drawPath(progressPath, progressPaint);
    }

    /**
     * 绘制气泡
     */
    private void drawBubble(Canvas canvas) {
        //获取文字的显示边界，方便设置背景大小
        Rect textRect = new Rect();
        // These are the ink bounds of the actual string, so the bubble grows or shrinks with the
        // label.
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        //设置背景大小
        int rectWidth = (int) ((textRect.width() + bubblePadding));
        int rectHeight = (int) ((textRect.height() + bubblePadding));
        //刷新bubblePath，来绘制背景
        bubblePath.reset();
        //根据进度，找到对应的具体位置
        float[] pos = new float[2];
        float[] tan = new float[2];
        // This is the same distance drawProgress uses, so the pointer tip sits at the end of the
        // filled segment.
        float stopD = pathMeasure.getLength() * progress;
        pathMeasure.getPosTan(stopD, pos, tan);
        //气泡尖头从哪里开始
        bubblePath.moveTo(pos[0], pos[1] - strokeWidth);
        //气泡尖头右边
        bubblePath.lineTo(pos[0] + arrowHalfWidth, pos[1] - arrowHalfWidth - strokeWidth);
        //气泡尖头左边
        bubblePath.lineTo(pos[0] - arrowHalfWidth, pos[1] - arrowHalfWidth - strokeWidth);
        //气泡尖头关闭
        bubblePath.close();
        //气泡背景矩形，按进度对左右两侧做插值运算
        RectF rectF = new RectF(
                pos[0] - arrowHalfWidth - cornerRadius / 2 - rectWidth * progress,
                pos[1] - arrowHalfWidth - strokeWidth - rectHeight,
                pos[0] + arrowHalfWidth + cornerRadius / 2 + rectWidth * (1 - progress),
                pos[1] - arrowHalfWidth - strokeWidth);
        // The box is added to the same path as the pointer triangle, and its bottom edge is the
        // triangle's base, so one fill draws the whole bubble.
        bubblePath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(bubblePath, bubblePaint);

        //文字居中，上下左右
        int textHeight = fontMetrics.bottom - fontMetrics.ascent;
        // ascent is negative. Example: ascent -28 and bottom 8 give textHeight 36 and baseLine 10,
        // so the baseline sits 10 px below the box centre and the glyphs look vertically centred.
        int baseLine = (textHeight) / 2 - fontMetrics.bottom;
        canvas.drawText(text, rectF.centerX(), rectF.centerY() + baseLine, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackPath.reset();
        // The track is inset 30 px on each side and sits 2*strokeWidth above the bottom; the
        // bubble is drawn upward from it, so the view height must leave room above.
        trackPath.moveTo(30, h - strokeWidth * 2);
        trackPath.lineTo(w - 30, h - strokeWidth * 2);
        // forceClosed is false, so the measured length is just the line, w - 60.
        pathMeasure.setPath(trackPath, false);
        invalidate();
    }

    /**
     * 设置进度有动画
     */
    public void setProgressWithAnim(float progress) {
        // 创建属性动画，更新进度
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, progress);
        animator.setDuration(2000);//设置动画持续时间
        animator.start();//开始动画
    }
}
