/*
 * Implements a round image button that can be dragged inside its parent. When it is released away
 * from a side edge, it slides horizontally to the nearer edge, inset by a margin. onTouchEvent
 * records the parent size on press, moves the view by raw screen deltas on move, and calls
 * animateToEdge on release. isNotDrag decides whether an event reaches the superclass, so clicks
 * still work. With the fade attribute set, a Handler dims the button five seconds after
 * construction and after each release, and an endless 30-second rotation is driven by setSpinning,
 * resumeSpin and stopSpin.
 */
package com.alvimex.book.view;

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

import com.alvimex.book.utils.common.Logger;

import com.alvimex.book.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 支持边缘吸附和透明功能的可拖动浮动按钮。
 * 添加状态管理和旋转动画功能。
 */
public class DragFloatActionButton extends CircleImageView {
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    /**
     * Screen position of the last applied move. Moves under the threshold leave it unchanged, so
     * small moves add up until a single jump of at least 14 px is applied.
     */
    private int lastRawX, lastRawY;
    private ViewGroup parent;
    private boolean isDragging;

    private float margin;
    private boolean autoFade;

    /**
     * Copied from the parent on ACTION_DOWN; ACTION_MOVE does nothing while either value is still
     * 0.
     */
    private int parentHeight;
    private int parentWidth;
    Handler fadeHandler = new Handler();

    public int animState;
    private ObjectAnimator animator;

    Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(0.3f);
        }
    };


    public DragFloatActionButton(Context context) {
        this(context,null);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DragFloatActionButton(Context context,  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Recycles the TypedArray, starts the first fade timer and builds the rotation, so animator is
     * non-null once any constructor returns.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.textbook_DragButton);
        margin = a.getDimension(R.styleable.textbook_DragButton_textbook_myMargin, 0);
        autoFade = a.getBoolean(R.styleable.textbook_DragButton_textbook_isAlpha, false);
        a.recycle();
        scheduleFade();
        setupRotation();
    }

    private void setupRotation() {
        animState = STATE_THREE;
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        animator.setDuration(30000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
    }

    /**
     * True when this gesture has not moved the view and the view sits at a snap position: x
     * exactly equal to margin, or within 2 px of the right position. For example, parentWidth
     * 1080, width 120 and margin 20 give a right position of 940, so an x of 939 counts.
     */
    private boolean isNotDrag() {
        Logger.error("DRAG", "isNotDrag---->isDrag:" + isDragging + " | getX():" + getX() + " | myMargin:" + margin+" | parentWidth:"+parentWidth+" | getWidth():"+getWidth());
        return !isDragging && ((getX() == margin) || Math.abs(getX() - (parentWidth - getWidth() - margin)) < 2);
    }

    /**
     * The side comes from the finger's raw X against half the parent width, so rawX 600 with a
     * parent 1080 wide goes right. Both branches run 300 ms with deceleration and restart the fade
     * timer.
     */
    private void animateToEdge(int rawX) {
        if (rawX >= parentWidth / 2) {
            animate().setInterpolator(new DecelerateInterpolator())
                    .setDuration(300)
                    .xBy(parentWidth - getWidth() - getX() - margin)
                    .start();
            scheduleFade();
        } else {
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "x", getX(), margin);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(300);
            anim.start();
            scheduleFade();
        }
    }

    /**
     * Removing any pending run before posting keeps a single timer, so dimming follows the latest
     * call by 5 seconds.
     */
    private void scheduleFade() {
        if (autoFade) {
            fadeHandler.removeCallbacks(fadeRunnable);
            fadeHandler.postDelayed(fadeRunnable, 5000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        Logger.error("DRAG", "event.getAction()---->"+event.getAction());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.9f);
                setPressed(true);
                isDragging = false;
                lastRawX = rawX;
                lastRawY = rawY;
                if (getParent() != null) {
                    parent = (ViewGroup) getParent();
                    // Keeps a scrolling parent from taking over the rest of the gesture.
                    parent.requestDisallowInterceptTouchEvent(true);
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (parentHeight <= 0.2 || parentWidth <= 0.2) {
                    isDragging = false;
                    break;
                }

                isDragging = true;
                setAlpha(0.9f);

                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;
                // isDragging was set just above and is cleared here for short moves, so it
                // reflects only the latest move. The distance is truncated: dx 10 and dy 10 give
                // 14 and move the view, while dx 9 and dy 9 give 12 and are skipped.
                int distance = (int) Math.sqrt(dx * dx + dy * dy);

                if (distance < 14) {
                    isDragging = false;
                    break;
                }

                // Clamps the target so the whole view stays inside the parent on both axes.
                float targetX = getX() + dx;
                float targetY = getY() + dy;

                // Boundary check
                if (targetX < 0) {
                    targetX = 0;
                } else if (targetX > parentWidth - getWidth()) {
                    targetX = parentWidth - getWidth();
                }

                if (targetY < 0) {
                    targetY = 0;
                } else if (targetY + getHeight() > parentHeight) {
                    targetY = parentHeight - getHeight();
                }

                setX(targetX);
                setY(targetY);

                lastRawX = rawX;
                lastRawY = rawY;
                Logger.error("DRAG", "isDrag=" + isDragging+" getX="+getX()+";getY="+getY()+";parentWidth="+parentWidth);
                break;

            case MotionEvent.ACTION_UP:
                // A release counts as a drag when the last move was applied or when the view is
                // off both snap positions. Otherwise only the fade timer restarts.
                if (!isNotDrag()) {
                    setPressed(false);
                    animateToEdge(rawX);
                } else {
                    scheduleFade();
                }
                break;
        }
        // Non-drag events go to the superclass so press and click handling work; drag events are
        // consumed here.
        boolean notDrag = isNotDrag();
        Logger.error("DRAG","event.getAction()---->"+event.getAction()+" | notDrag:"+notDrag);
        if (notDrag) {
            return super.onTouchEvent(event);

        }
        return true;
    }

    /**
     * Starts the rotation if it has never started or has ended, and otherwise resumes it. Passing
     * false pauses it in place.
     */
    public void setSpinning(boolean start) {
        if (start) {
            if (!animator.isRunning()) {
                animator.start();
            } else {
                animator.resume();
            }
        } else {
            animator.pause();
        }
    }

    public void resumeSpin(){
        if (animator != null && !animator.isRunning()){
            animator.start();
        } else if (animator != null) {
            animator.resume();
        }
    }

    /**
     * end() jumps the rotation to 360 degrees, which looks the same as 0, and then resets
     * animState.
     */
    public void stopSpin() {
        animator.end();
        animState = STATE_THREE;
    }

}
