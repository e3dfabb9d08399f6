/*
 * Clips an image view to a rounded rectangle whose four corner radii come from layout attributes.
 * Construction reads the radii, and onLayout stores the laid-out size in viewWidth and viewHeight.
 * onDraw builds a clipping path from both before the image draws, so clipping depends on a layout
 * having run first.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calneria.nordarix.R;

/**
 * @Description:自定义imageview实现圆角
 */

public class CustomRoundAngleImageView extends AppCompatImageView {
    private int defaultRadius;
    private int topLeftRadius;    private int bottomLeftRadius;    private int bottomRightRadius;
    private final int flags = 0;
    private int topRightRadius;    float viewWidth,viewHeight;
    public CustomRoundAngleImageView(Context context) {        this(context, null);        initAttributes(context, null);    }
    public CustomRoundAngleImageView(Context context,
                                     AttributeSet attrs) { 
        this(context, attrs, 0);
        initAttributes(context, attrs);
    }
    public CustomRoundAngleImageView(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
    /**
     * Reads four corner radii and a fallback radius in pixels by styleable index. Any corner left
     * at zero takes the fallback, so setting only the fallback rounds all four corners alike.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Custom_Round_Image_View);
        defaultRadius = ta.getDimensionPixelOffset(2, 0);
        topLeftRadius = ta.getDimensionPixelOffset(1, 0);
        topRightRadius = ta.getDimensionPixelOffset(4, 0);
        bottomRightRadius = ta.getDimensionPixelOffset(3, 0);
        bottomLeftRadius = ta.getDimensionPixelOffset(0, 0);
        if(topLeftRadius==0){topLeftRadius=defaultRadius;}
        if(topRightRadius==0){topRightRadius=defaultRadius;}
        if(bottomRightRadius==0){bottomRightRadius=defaultRadius;}
        if(bottomLeftRadius==0){bottomLeftRadius=defaultRadius;}
        ta.recycle();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Each side needs room for its larger corner. The path is clipped only when the width
        // covers the larger left radius plus the larger right radius, and the height strictly
        // exceeds the larger top plus the larger bottom. For example, corners of 20 need a width
        // of at least 40 and a height above 40; a smaller view draws unclipped.
        int leftRadius = Math.max(topLeftRadius, bottomLeftRadius);
        int rightRadius = Math.max(topRightRadius, bottomRightRadius);
        int topRadius = Math.max(topLeftRadius, topRightRadius);
        int bottomRadius = Math.max(bottomLeftRadius, bottomRightRadius);
        if (viewWidth >= leftRadius + rightRadius && viewHeight > topRadius + bottomRadius) {
            Path path = new Path();
            // The outline runs clockwise from the end of the top-left corner. Each corner is a
            // quadratic curve whose control point is the view's own corner, which gives a rounded
            // rather than exactly circular arc.
            path.moveTo(topLeftRadius, 0);
            // 移动到右上角并画右上角圆角
            path.lineTo(viewWidth - topRightRadius, 0);
            path.quadTo(viewWidth, 0, viewWidth, topRightRadius);
            // 移动到右下角并画右下角圆角
            path.lineTo(viewWidth, viewHeight - bottomRightRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - bottomRightRadius, viewHeight);
            // 移动到左下角并画左下角圆角
            path.lineTo(bottomLeftRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - bottomLeftRadius);
            // 移动到左上角并画左上角圆角
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            // Clipping must come before super.onDraw so the image is drawn only inside the path.
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cached as floats for onDraw; until the first layout both are zero, so the size check
        // fails and nothing is clipped.
        viewWidth=getWidth();
        viewHeight=getHeight();
    }
}
