/*
 * Clips its children to a rounded rectangle whose four corner radii can differ, so a corner radius
 * of zero stays square. Radii come from XML attributes or from the dp, px and raw eight-value
 * setters; each setter replaces the whole array and requests a redraw. dispatchDraw rebuilds the
 * clip path from the current size on every draw.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alvimex.book.R;

public class PartialRoundFrameLayout extends FrameLayout {
    /**
     * 四角圆角半径，按顺时针顺序：左上、右上、右下、左下。
     * 底层以每角两个元素的形式保存（顺时针顺序），以兼容 Path.addRoundRect 的 8 元数组输入。
     * 为 0 表示对应角不切圆角。
     */
    private float[] cornerRadii = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    /**
     * One Path is reused and reset on every draw instead of being allocated each frame.
     */
    private final Path clipPath = new Path();

    /**
     * This constructor reads no attributes, so all radii stay 0 until a setter is called.
     */
    public PartialRoundFrameLayout(Context context) {
        super(context);
    }

    public PartialRoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PartialRoundFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PartialRoundFrameLayout);
        float topLeft = array.getDimension(R.styleable.PartialRoundFrameLayout_cornerTopLeft, 0f);
        float topRight = array.getDimension(R.styleable.PartialRoundFrameLayout_cornerTopRight, 0f);
        float bottomRight = array.getDimension(R.styleable.PartialRoundFrameLayout_cornerBottomRight, 0f);
        float bottomLeft = array.getDimension(R.styleable.PartialRoundFrameLayout_cornerBottomLeft, 0f);
        // The TypedArray is recycled right after the four dimensions are read.
        array.recycle();
        setCornerRadiiPx(topLeft, topRight, bottomRight, bottomLeft);
    }

    /** 以 dp 单位设置四角圆角半径（顺时针顺序） */
    public void setCornerRadiiDp(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        float density = getResources().getDisplayMetrics().density;
        // For example, setCornerRadiiDp(12, 12, 0, 0) at density 3 gives 36 px on the top corners.
        setCornerRadiiPx(topLeft * density, topRight * density, bottomRight * density, bottomLeft * density);
    }

    /** 以 px 单位设置四角圆角半径（顺时针顺序） */
    public void setCornerRadiiPx(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Equal x and y values per corner produce circular arcs.
        this.cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        invalidate();
    }

    /** 直接传入 8 元数组（x, y 成对保存，顺时针顺序），兼容 Path.addRoundRect */
    public void setCornerRadii(float[] cornerRadii) {
        // Arrays of any other length are ignored, and the current radii are kept.
        if (cornerRadii == null || cornerRadii.length != 8) {
            return;
        }
        // The caller's array is kept as-is, so later edits to it take effect on the next draw.
        this.cornerRadii = cornerRadii;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        clipPath.reset();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // Only the children are clipped; the layout's own background is drawn before dispatchDraw
        // and is not clipped.
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
