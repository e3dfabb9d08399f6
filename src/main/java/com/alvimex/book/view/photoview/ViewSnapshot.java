/*
 * Holds a copy of a photo view's geometry: base, display, view and image rectangles, pivot, scale,
 * rotation and scale type. The constructor copies each passed rectangle and point into the
 * snapshot's own instances, so later changes to the caller's objects do not alter it.
 */
package com.alvimex.book.view.photoview;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ViewSnapshot {
    RectF baseRect = new RectF();
    RectF displayRect = new RectF();
    RectF viewRect = new RectF();
    float scale;
    ImageView.ScaleType scaleType;

    float rotation;
    RectF imageRect = new RectF();
    PointF pivot = new PointF();

    public ViewSnapshot(RectF mBaseRect, RectF displayRect, RectF viewRect, RectF mImageRect, PointF pivot, float scale, float mRotationDegrees, ImageView.ScaleType scaleType) {
        this.baseRect.set(mBaseRect);
        this.displayRect.set(displayRect);
        this.viewRect.set(viewRect);
        this.scale = scale;
        this.scaleType = scaleType;

        rotation = mRotationDegrees;
        imageRect.set(mImageRect);
        this.pivot.set(pivot);
    }

    public RectF getDisplayRect() {
        return displayRect;
    }

    public RectF getBaseRect() {
        return baseRect;
    }

    /**
     * Stores the passed object itself, unlike the constructor, so later edits to it show through.
     */
    public void setDisplayRect(RectF displayRect) {
        this.displayRect = displayRect;
    }

    public void setBaseRect(RectF baseRect) {
        this.baseRect = baseRect;
    }
}
