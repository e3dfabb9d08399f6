/*
 * Shows a drawable fitted to the view and lets touches zoom and pan it through three matrices.
 * base holds the fit that fit builds when the drawable or size changes, user collects every zoom
 * and pan on top of it, and draw is their product handed to setImageMatrix. Both gesture detectors
 * see every touch: pinch and double tap go through zoom, drags change user directly, and both
 * paths end in apply, which pulls the picture back over the view. fit resets user and scale, so
 * any zoom is lost on a new drawable or size.
 */
package com.calneria.nordarix.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Picture preview that fits the picture to the view, zooms with two fingers (1x to 4x) or a
 * double tap, pans when zoomed, and reports single taps as clicks.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    /**
     * Fit of the drawable's intrinsic size into the view, rebuilt only by fit.
     */
    private final Matrix base = new Matrix();
    /**
     * Zoom and pan on top of base; apply also folds its edge corrections in here, so the next
     * gesture starts from the corrected position.
     */
    private final Matrix user = new Matrix();
    private final Matrix draw = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * Total zoom of user relative to the fit, kept between 1 and MAX_SCALE by zoom.
     */
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With any zoom above 1, the factor 1/scale returns exactly to the fit; otherwise
                // the picture doubles around the tap point.
                zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx and dy are the finger's travel since the last scroll event, positive when it
                // moves left or up, so the picture moves by their negation.
                user.postTranslate(-dx, -dy);
                apply();
                return true;
            }
        });
    }

    private void zoom(float factor, float fx, float fy) {
        // The new total is clamped first and the factor recomputed from it, e.g. scale 3 and
        // factor 2 give target 4 and an applied factor of 4/3.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        user.postScale(factor, factor, fx, fy);
        apply();
    }

    /** Keeps the zoomed picture over the view: centred when smaller, edge to edge otherwise. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) return;
        draw.set(base);
        draw.postConcat(user);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        draw.mapRect(r);
        float w = getWidth();
        float h = getHeight();
        // Narrower than the view it is centred; wider, it shifts only enough to close a gap, e.g.
        // w 100, left 10, right 210 gives max(-110, min(0, -10)) = -10, moving the left edge to 0.
        float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : Math.max(w - r.right, Math.min(0, -r.left));
        float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : Math.max(h - r.bottom, Math.min(0, -r.top));
        user.postTranslate(dx, dy);
        draw.postTranslate(dx, dy);
        setImageMatrix(draw);
    }

    private void fit() {
        Drawable d = getDrawable();
        // Nothing to fit before layout or for a drawable whose intrinsic width is not positive.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) return;
        base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        user.reset();
        scale = 1f;
        apply();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Always consumes the touch so both detectors receive the whole gesture from ACTION_DOWN
        // onward.
        return true;
    }
}
