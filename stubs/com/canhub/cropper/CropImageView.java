/*
 * Stand-in for Android Image Cropper (com.canhub.cropper, whose served builds need libraries no
 * registry serves): a FrameLayout showing a bitmap fitted to the view with a crop window over it
 * (10% in from the image's edges at first). The window's edges and corners can be dragged, and
 * the window moved; guidelines (thirds) show as chosen. getCroppedImage returns the part of the
 * bitmap under the window.
 */
package com.canhub.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CropImageView extends FrameLayout {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final ImageView mImageView;
    private final CropOverlayView mOverlay;
    private Bitmap mBitmap;
    private Guidelines mGuidelines = Guidelines.ON_TOUCH;
    /** Crop window in view coordinates. */
    private final RectF mCropRect = new RectF();
    /** Where the bitmap shows, in view coordinates. */
    private final RectF mImageRect = new RectF();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOverlay = new CropOverlayView(context);
        addView(mOverlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setGuidelines(Guidelines guidelines) {
        mGuidelines = guidelines;
        mOverlay.invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        mCropRect.setEmpty();
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RectF old = new RectF(mImageRect);
        updateImageRect();
        if (mCropRect.isEmpty() || !old.equals(mImageRect)) {
            float insetX = mImageRect.width() * 0.1f, insetY = mImageRect.height() * 0.1f;
            mCropRect.set(mImageRect.left + insetX, mImageRect.top + insetY,
                    mImageRect.right - insetX, mImageRect.bottom - insetY);
            mOverlay.invalidate();
        }
    }

    private void updateImageRect() {
        mImageRect.setEmpty();
        if (mBitmap == null) {
            return;
        }
        mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mImageView.getImageMatrix().mapRect(mImageRect);
        mImageRect.offset(mImageView.getPaddingLeft(), mImageView.getPaddingTop());
    }

    /** The part of the bitmap under the crop window, as a new bitmap; null without an image. */
    public Bitmap getCroppedImage() {
        if (mBitmap == null) {
            return null;
        }
        updateImageRect();
        RectF crop = new RectF(mCropRect.isEmpty() ? mImageRect : mCropRect);
        crop.offset(-mImageView.getPaddingLeft(), -mImageView.getPaddingTop());
        Matrix inverse = new Matrix();
        if (mImageRect.isEmpty() || !mImageView.getImageMatrix().invert(inverse)) {
            crop.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        } else {
            inverse.mapRect(crop);
        }
        int x = Math.max(0, Math.round(crop.left));
        int y = Math.max(0, Math.round(crop.top));
        int w = Math.min(mBitmap.getWidth(), Math.round(crop.right)) - x;
        int h = Math.min(mBitmap.getHeight(), Math.round(crop.bottom)) - y;
        if (w <= 0 || h <= 0) {
            return null;
        }
        // The cut is a plain rectangle of the source pixels; this stub applies no rotation, flip
        // or requested output size, all of which the library's getCroppedImage can apply.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, x, y, w, h);
        // createBitmap hands back the source itself for the whole image; the caller may recycle the result
        if (cropped == mBitmap) {
            cropped = mBitmap.copy(mBitmap.getConfig() != null ? mBitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        }
        return cropped;
    }

    private class CropOverlayView extends View {
        private static final int NONE = 0, LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;
        private final Paint mShade = new Paint();
        private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mTouchRadius;
        private final float mMinSize;
        private int mDragging = NONE;
        private float mLastX, mLastY;

        CropOverlayView(Context context) {
            super(context);
            float density = getResources().getDisplayMetrics().density;
            mTouchRadius = 24 * density;
            mMinSize = 42 * density;
            mShade.setColor(0xAA000000);
            mBorder.setColor(0xAAFFFFFF);
            mBorder.setStyle(Paint.Style.STROKE);
            mBorder.setStrokeWidth(3 * density);
            mLine.setColor(0x77FFFFFF);
            mLine.setStrokeWidth(density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mCropRect.isEmpty()) {
                return;
            }
            RectF r = mCropRect;
            canvas.drawRect(0, 0, getWidth(), r.top, mShade);
            canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mShade);
            canvas.drawRect(0, r.top, r.left, r.bottom, mShade);
            canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mShade);
            if (mGuidelines == Guidelines.ON || (mGuidelines == Guidelines.ON_TOUCH && mDragging != NONE)) {
                for (int i = 1; i < 3; i++) {
                    float x = r.left + r.width() * i / 3, y = r.top + r.height() * i / 3;
                    canvas.drawLine(x, r.top, x, r.bottom, mLine);
                    canvas.drawLine(r.left, y, r.right, y, mLine);
                }
            }
            canvas.drawRect(r, mBorder);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = grab(x, y);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                    return mDragging != NONE;
                case MotionEvent.ACTION_MOVE:
                    if (mDragging != NONE) {
                        drag(x - mLastX, y - mLastY);
                        mLastX = x;
                        mLastY = y;
                        invalidate();
                    }
                    return true;
                default:
                    mDragging = NONE;
                    invalidate();
                    return true;
            }
        }

        private int grab(float x, float y) {
            RectF r = mCropRect;
            if (r.isEmpty()) {
                return NONE;
            }
            boolean inY = y > r.top - mTouchRadius && y < r.bottom + mTouchRadius;
            boolean inX = x > r.left - mTouchRadius && x < r.right + mTouchRadius;
            int edges = NONE;
            if (inY && Math.abs(x - r.left) < mTouchRadius) {
                edges |= LEFT;
            } else if (inY && Math.abs(x - r.right) < mTouchRadius) {
                edges |= RIGHT;
            }
            if (inX && Math.abs(y - r.top) < mTouchRadius) {
                edges |= TOP;
            } else if (inX && Math.abs(y - r.bottom) < mTouchRadius) {
                edges |= BOTTOM;
            }
            if (edges == NONE && r.contains(x, y)) {
                edges = MOVE;
            }
            return edges;
        }

        /** Moves the grabbed edges (or the window), kept inside the image and not below the minimum size. */
        private void drag(float dx, float dy) {
            // Each edge moves on its own, bounded only by the image and the minimum size; this
            // stub has no fixed aspect ratio, unlike the library's CropImageView, which can keep
            // one while an edge is dragged.
            RectF r = mCropRect, img = mImageRect;
            if (mDragging == MOVE) {
                dx = Math.max(img.left - r.left, Math.min(img.right - r.right, dx));
                dy = Math.max(img.top - r.top, Math.min(img.bottom - r.bottom, dy));
                r.offset(dx, dy);
                return;
            }
            if ((mDragging & LEFT) != 0) {
                r.left = Math.max(img.left, Math.min(r.right - mMinSize, r.left + dx));
            }
            if ((mDragging & RIGHT) != 0) {
                r.right = Math.min(img.right, Math.max(r.left + mMinSize, r.right + dx));
            }
            if ((mDragging & TOP) != 0) {
                r.top = Math.max(img.top, Math.min(r.bottom - mMinSize, r.top + dy));
            }
            if ((mDragging & BOTTOM) != 0) {
                r.bottom = Math.min(img.bottom, Math.max(r.top + mMinSize, r.bottom + dy));
            }
        }
    }
}
