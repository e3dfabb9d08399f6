/*
 * Draws its image inside a circle, then strokes a fixed white ring 2 dp wide on the same circle.
 * The circle is centred in the view, and its radius is half the shorter side minus half the ring
 * width, so the ring's outer edge just reaches the shorter edges. The image is drawn under a
 * temporary circular clip, and the clip is lifted before the ring is drawn.
 */
package com.alvimex.book.view.autoscrollicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleRingImageView extends AppCompatImageView {
    private final Paint fillPaint;
    private final int ringColor = Color.WHITE;  // 圆环固定为白色
    private final int ringWidth;
    private final Paint ringPaint;
    private final Path clipPath;
    private final RectF ringBounds;

    public CircleRingImageView(Context context) {
        this(context, null);
    }

    public CircleRingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 将dp转换为像素
        ringWidth = dpToPx(2);

        // 初始化画笔
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);

        clipPath = new Path();
        ringBounds = new RectF();

        // CENTER_CROP scales the image to cover the whole view, so the circle is filled even when
        // the image's aspect ratio differs from the view's.
        setScaleType(ScaleType.CENTER_CROP);
    }

    // dp转px的工具方法
    private int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; at density
        // 2.0, 2 dp gives (int)(4 + 0.5) = 4 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 计算中心点坐标和半径
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Example: a 48 x 48 px view with a 4 px ring has its centre at 24 and a radius of 24 - 2
        // = 22, so the stroke spans 20 to 24 px from the centre and its outer edge meets the view
        // edge.
        float radius = Math.min(centerX, centerY) - ringWidth / 2f;

        // 创建圆形裁剪路径
        clipPath.reset();
        clipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        // 应用裁剪
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);

        // 绘制原始图片内容
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        // 设置圆环的绘制边界
        ringBounds.set(
                ringWidth / 2f,
                ringWidth / 2f,
                getWidth() - ringWidth / 2f,
                getHeight() - ringWidth / 2f
        );

        // 绘制圆环
        canvas.drawCircle(centerX, centerY, radius, ringPaint);
    }

}
