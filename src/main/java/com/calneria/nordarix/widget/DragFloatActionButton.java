/*
 * Circular image button that the user can drag inside its parent and that slides back to the
 * nearer side edge when released, optionally fading after idle time and optionally spinning. A
 * touch down snapshots the parent's size and the raw pointer position. Each move shifts the view
 * by the pointer delta, clamped to the parent, and release animates it to an edge; all of these
 * share lastRawX, lastRawY, dragging and the parent size fields. Touches reach the image view's
 * own handling, such as clicks, only while the button sits docked at an edge.
 */
package com.calneria.nordarix.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.calneria.baselibrary.utils.LogUtils;
import com.calneria.nordarix.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * @Description:自定义的floatbutton，支持拖动
 */ 
public class DragFloatActionButton extends CircleImageView {
    public static final int STATE_IDLE = 1;
    public static final int STATE_ACTIVE = 2;
    public static final int STATE_ROTATING = 3;
    private int lastRawX, lastRawY;
    private float edgeMargin;
    private boolean dragging;
    /**
     * parentWidth and parentHeight are refreshed on each touch down and bound all clamping and
     * docking positions.
     */
    private boolean autoHide;    private ViewGroup parentView;    private int parentHeight, parentWidth;
    Handler hideHandler = new Handler();
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(.3f);
        }
    };    private ObjectAnimator rotateAnimator;
    public int rotateState;

    public DragFloatActionButton(Context context) {
        this(context, null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Reads the edge margin in pixels and the auto-hide flag by styleable index, then starts the
     * first hide timer, so with auto-hide on the button fades to 30% opacity five seconds after
     * creation.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DragFloatActionButton);
        edgeMargin = ta.getDimension(1, 0);
        autoHide = ta.getBoolean(0, false);
        ta.recycle();
        scheduleHide();
        initAnimator();
    }

    private void initAnimator() {
        rotateState = STATE_ROTATING;
        // One full turn every 30 seconds at constant speed, restarting from 0 without end once
        // started.
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotateAnimator.setDuration(30000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
    }

    /* 判断悬浮控件是否停靠在边界 */
    private boolean isAtEdge() {
        // Exact float comparison against the two docked positions: edgeMargin on the left, or
        // parentWidth minus width minus edgeMargin on the right.
        return !dragging && (getX() == edgeMargin
                || getX() == parentWidth - getWidth() - edgeMargin);
    }

    private void animateToEdge(int rawX) {
        // Picks the side by comparing the release point's raw screen X with half the parent width.
        // Right-side example: parent 1080, button 100, margin 20 and x 500 give xBy(460), ending
        // at 960.
        if (rawX >= parentWidth / 2) {
            animate().setInterpolator(new DecelerateInterpolator())
                    .setDuration(300)
                    .xBy(parentWidth - getWidth() - getX() - edgeMargin)
                    .start();
            scheduleHide();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x",
                    getX(),
                    edgeMargin
            );
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(300);
            animator.start();
            scheduleHide();
        }
    }

    /**
     * Cancels any pending fade before posting a new one, so only the most recent call's 5 second
     * timer fires; does nothing when auto-hide is off.
     */
    private void scheduleHide() {
        if (autoHide) {
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, 5000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        LogUtils.e("DRAG","event.getAction()---->"+event.getAction());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(.9f);
                setPressed(true);
                dragging = false;
                lastRawX = rawX;
                lastRawY = rawY;
                if (getParent() != null) {
                    parentView = (ViewGroup) getParent();
                    // Keeps the parent from intercepting later moves of this gesture, so a
                    // scrolling container does not take over the drag.
                    parentView.requestDisallowInterceptTouchEvent(true);
                    parentHeight = parentView.getHeight();
                    parentWidth = parentView.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Parent sizes are ints, so this treats a zero size, or a touch down that saw no
                // parent, as no room to drag.
                if (parentHeight <= 0.2 || parentWidth <= 0.2) {
                    // 父容器可移动宽高小于0/0.2，不参与移动
                    dragging = false;
                } else {
                    dragging = true;
                    setAlpha(.9f);
                    int dx = rawX - lastRawX;
                    int dy = rawY - lastRawY;
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    // Moves under 14 px from the last anchor are ignored and the anchor is kept,
                    // so small jitters add up until they reach 14 px. dx 9 and dy 9 give 12 and
                    // are skipped, while 10 and 10 give 14 and move.
                    if (distance < 14) { // 避免移动一小段距离后松手不由的点击事件
                        dragging = false;
                    } else {
                        float x = getX() + dx;
                        float y = getY() + dy;

                        // Keeps the whole button inside the parent; this clamp ignores edgeMargin,
                        // which only docking applies.
                        if (x < 0) {
                            x = 0;
                        } else if (x > parentWidth - getWidth()) {
                            x = parentWidth - getWidth();
                        }

                        if (y < 0) {
                            y = 0;
                        } else if (y + getHeight() > parentHeight) {
                            y = parentHeight - getHeight();
                        }

                        setX(x);
                        setY(y);

                        lastRawX = rawX;
                        lastRawY = rawY;
                        LogUtils.e("DRAG","isDrag="+dragging+" getX="+getX()+";getY="+getY()+";parentWidth="+parentWidth);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A button left off the edge is unpressed and docked; one already docked just
                // restarts the fade timer.
                if (!isAtEdge()) {
                    setPressed(false);
                    animateToEdge(rawX);
                } else {
                    scheduleHide();
                }
                break;
        }
        // Off the edge, including mid-drag, the event is consumed here so no click fires; when
        // docked, the superclass handles it.
        return isAtEdge() ? super.onTouchEvent(event) : true;
    }


    /**
     * true starts the spin if it is not running, or resumes it; false pauses it at the current
     * angle.
     */
    public void setRotating(boolean state) {
        if (state) {
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
            } else {
                rotateAnimator.resume();
            }
        } else {
            rotateAnimator.pause();
        }
    }

    public void startRotation() {
        if (rotateAnimator != null && !rotateAnimator.isRunning())
            rotateAnimator.start();
    }

    public void stopRotation() {
        // end() jumps the rotation to its final 360 degrees, which looks the same as 0.
        rotateAnimator.end();
        rotateState = STATE_ROTATING;
    }
}
