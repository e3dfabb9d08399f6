/*
 * Draws a translucent black layer over the whole view with a hole cut around the target rect, and
 * places each child next to that rect. setTarget stores the rect, shape and corner, then asks for
 * a new layout and a redraw. onLayout reads the rect and each child's LayoutParams to pick a side
 * and an alignment, and onDraw cuts the hole from the same rect. The mask takes every touch, so
 * views below it get none while it is attached.
 */
package com.alvimex.book.view.guideview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The guide's overlay: dims everything but the target and lays its children out beside the
 * target by their {@link LayoutParams}.
 */
class MaskView extends ViewGroup {

    /**
     * Placement of one child: the side of the target it sits on, how it is aligned along that
     * side, and a dp shift applied after both.
     */
    static class LayoutParams extends ViewGroup.LayoutParams {
        public int targetAnchor = Component.ANCHOR_BOTTOM;
        public int targetParentPosition = Component.FIT_CENTER;
        /** dp */
        public int offsetX;
        /** dp */
        public int offsetY;

        LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Target bounds in this view's pixel coordinates; when empty, no hole is cut and the whole
     * view is dimmed.
     */
    private final RectF target = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int shape = Component.ROUNDRECT;
    private float corner;

    MaskView(Context context) {
        super(context);
        // A ViewGroup skips onDraw unless this flag is cleared, so without it the mask would never
        // be painted.
        setWillNotDraw(false);
        setFullingAlpha(150);
    }

    void setFullingAlpha(int alpha) {
        // Clamps to 0..255 and puts the value in the alpha byte with zero RGB, so 150 gives
        // 0x96000000, a black at about 59% opacity.
        paint.setColor(Math.max(0, Math.min(255, alpha)) << 24);
        invalidate();
    }

    void setTarget(Rect rect, int shape, float corner) {
        target.set(rect);
        this.shape = shape;
        this.corner = corner;
        // Children are placed relative to the target, so they need a new layout as well as a
        // redraw of the hole.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full given size whatever the spec mode; children are measured with AT_MOST so
        // none gets more room than the mask.
        setMeasuredDimension(w, h);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        }
    }

    /**
     * Start of a span of the given size along start..end; FIT_END wins over FIT_CENTER when both
     * bits are set, and neither gives start. For start 100, end 300, size 50: end gives 250,
     * center gives 175, otherwise 100.
     */
    private static float fit(int fit, float start, float end, int size) {
        if ((fit & Component.FIT_END) == Component.FIT_END) return end - size;
        if ((fit & Component.FIT_CENTER) == Component.FIT_CENTER) return (start + end - size) / 2f;
        return start;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            android.view.View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            float left;
            float top;
            switch (lp.targetAnchor) {
                case Component.ANCHOR_LEFT:
                    left = target.left - w;
                    top = fit(lp.targetParentPosition, target.top, target.bottom, h);
                    break;
                case Component.ANCHOR_TOP:
                    left = fit(lp.targetParentPosition, target.left, target.right, w);
                    top = target.top - h;
                    break;
                case Component.ANCHOR_RIGHT:
                    left = target.right;
                    top = fit(lp.targetParentPosition, target.top, target.bottom, h);
                    break;
                // Centered on the target on both axes; targetParentPosition has no effect here.
                case Component.ANCHOR_OVER:
                    left = target.centerX() - w / 2f;
                    top = target.centerY() - h / 2f;
                    break;
                // ANCHOR_BOTTOM and any anchor value not matched above put the child below the
                // target.
                default:
                    left = fit(lp.targetParentPosition, target.left, target.right, w);
                    top = target.bottom;
                    break;
            }
            // Offsets are in dp and are converted per child after the side is chosen.
            left += DimenUtil.dp2px(getContext(), lp.offsetX);
            top += DimenUtil.dp2px(getContext(), lp.offsetY);
            // Only the horizontal position is kept inside the mask; a child wider than the mask
            // ends at 0, and top is not clamped, so it can fall outside.
            left = Math.max(0, Math.min(left, getWidth() - w));
            child.layout((int) left, (int) top, (int) left + w, (int) top + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With EVEN_ODD the area covered by both the full rect and the target shape stays
        // unfilled, which makes the hole.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (!target.isEmpty()) {
            if (shape == Component.CIRCLE) {
                // The diameter is the target's longer side, so a 100x40 target gets a radius-50
                // circle around its center.
                path.addCircle(target.centerX(), target.centerY(),
                        Math.max(target.width(), target.height()) / 2f, Path.Direction.CW);
            } else {
                path.addRoundRect(target, corner, corner, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so touches never reach views under the mask; a finished touch
        // is turned into a click for any click listener.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }
}
