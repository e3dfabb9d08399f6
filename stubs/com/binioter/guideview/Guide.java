/*
 * Stand-in for GuideView 1.x (com.binioter.guideview, not served by any registry): a mask laid over
 * the activity's window that darkens everything but the target view, shows the components below
 * the target, and goes away (telling the listener) when the mask is tapped.
 */
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

public class Guide {
    private final GuideBuilder mConfig;
    private MaskView mMask;

    Guide(GuideBuilder config) {
        mConfig = config;
    }

    public void show(Activity activity) {
        if (mMask != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mMask = new MaskView(activity);
        for (Component component : mConfig.mComponents) {
            View view = component.getView(activity.getLayoutInflater());
            view.setTag(component);
            mMask.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        decor.addView(mMask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfig.mListener != null) {
            mConfig.mListener.onShown();
        }
    }

    public void dismiss() {
        if (mMask == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) mMask.getParent();
        if (parent != null) {
            parent.removeView(mMask);
        }
        mMask = null;
        if (mConfig.mListener != null) {
            mConfig.mListener.onDismiss();
        }
    }

    private class MaskView extends ViewGroup {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final RectF mTarget = new RectF();

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            mPaint.setColor(mConfig.mAlpha << 24);
        }

        private float dp(int value) {
            return value * getResources().getDisplayMetrics().density;
        }

        /** The target's bounds in this view, grown by the padding. */
        private void findTarget() {
            mTarget.setEmpty();
            View target = mConfig.mTargetView;
            if (target == null) {
                return;
            }
            int[] at = new int[2];
            int[] own = new int[2];
            target.getLocationInWindow(at);
            getLocationInWindow(own);
            float padding = dp(mConfig.mPadding);
            mTarget.set(at[0] - own[0] - padding, at[1] - own[1] - padding,
                    at[0] - own[0] + target.getWidth() + padding, at[1] - own[1] + target.getHeight() + padding);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        /** Each component goes below the target, aligned by its fit position, moved by its offsets. */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            findTarget();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = (Component) child.getTag();
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                float left;
                // Only the fit position and the offsets are read; getAnchor() is never called, so
                // in this stub every component sits below the target, unlike GuideView, which
                // places it left of, above, right of, below or over the target as its anchor says.
                switch (component.getFitPosition()) {
                    case Component.FIT_START:
                        left = mTarget.left;
                        break;
                    case Component.FIT_END:
                        left = mTarget.right - w;
                        break;
                    default:
                        left = mTarget.centerX() - w / 2f;
                }
                int x = (int) (left + dp(component.getXOffset()));
                int y = (int) (mTarget.bottom + dp(component.getYOffset()));
                child.layout(x, y, x + w, y + h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            findTarget();
            mPath.reset();
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!mTarget.isEmpty()) {
                if (mConfig.mGraphStyle == Component.CIRCLE) {
                    mPath.addCircle(mTarget.centerX(), mTarget.centerY(),
                            Math.max(mTarget.width(), mTarget.height()) / 2, Path.Direction.CW);
                } else {
                    float corner = dp(mConfig.mCorner);
                    mPath.addRoundRect(mTarget, corner, corner, Path.Direction.CW);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
