/*
 * Implements an image button that can be dragged only vertically within its parent and, after a
 * drag, slides to the left edge inset by a margin. Touch handling runs press, move and release in
 * that order. isDragging becomes true only once a move passes 14 px, and then stays true for the
 * rest of the gesture. Fade timing and the endless 30-second rotation, controlled by setSpinning,
 * resumeSpin and stopSpin, follow the same pattern as the round floating button.
 */
package com.alvimex.book.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

import com.alvimex.book.R;

import com.alvimex.book.utils.common.Logger;

/**
 * 支持边缘吸附和透明功能的可拖动浮动按钮。
 * 添加状态管理和旋转动画功能。
 */
public class DragMenuButton extends AppCompatImageView {
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    /**
     * Screen Y of the last applied move. It is not updated on moves under the threshold, so small
     * moves accumulate into one step of at least 14 px.
     */
    private int lastRawY;
    private ViewGroup parent;
    private boolean isDragging;

    private float margin;
    private boolean autoFade;

    /**
     * Captured on ACTION_DOWN; moves are ignored while either value is still 0.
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


    public DragMenuButton(Context context) {
        this(context,null);
    }

    public DragMenuButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DragMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Also starts the first fade timer and builds the rotation, so animator is non-null after
     * construction.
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
     * Depends only on the flag, which ACTION_DOWN clears and a move of 14 px or more sets.
     */
    private boolean isNotDrag() {
        return !isDragging;
    }

    /**
     * rawX is not used. The view always animates x to margin over 300 ms, so every drag ends at
     * the left edge, and then the fade timer restarts.
     */
    private void animateToEdge(int rawX) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "x", getX(), margin);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300);
        anim.start();
        scheduleFade();
    }

    /**
     * Reposting after removal keeps one pending dim, 5 seconds after the latest call.
     */
    private void scheduleFade() {
        if (autoFade) {
            fadeHandler.removeCallbacks(fadeRunnable);
            fadeHandler.postDelayed(fadeRunnable, 5000);
        }
    }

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

    /**
     * Checks isPaused first so that a paused rotation is resumed. Otherwise a stopped rotation
     * starts from 0 and a running one is left alone.
     */
    public void resumeSpin(){
        if (animator != null && animator.isPaused()){
            animator.resume();
        } else if (animator != null && !animator.isRunning()){
            animator.start();
        }
    }

    /**
     * end() jumps the rotation to 360 degrees and resets animState.
     */
    public void stopSpin() {
        animator.end();
        animState = STATE_THREE;
    }

    @SuppressLint("ClickableViewAccessibility")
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
                lastRawY = rawY;
                if (getParent() != null) {
                    parent = (ViewGroup) getParent();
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

                setAlpha(0.9f);

                int dy = rawY - lastRawY;
                // Only vertical distance counts: dy -20 gives 20 and moves the view, while dy 13
                // is skipped.
                int distance = (int) Math.sqrt(dy * dy);

                if (distance < 14) {
                    break;
                }

                // Set only after the threshold is passed, and not cleared by later small moves in
                // the same gesture.
                isDragging = true;

                // Clamped so the view stays between the parent's top and bottom.
                float targetY = getY() + dy;

                // Boundary check

                if (targetY < 0) {
                    targetY = 0;
                } else if (targetY + getHeight() > parentHeight) {
                    targetY = parentHeight - getHeight();
                }

                setY(targetY);

                lastRawY = rawY;
                Logger.error("DRAG", "isDrag=" + isDragging+" getX="+getX()+";getY="+getY()+";parentWidth="+parentWidth);
                break;

            case MotionEvent.ACTION_UP:
                // A gesture with any applied move unpresses the button and snaps it left; a tap
                // only restarts the fade timer.
                if (!isNotDrag()) {
                    setPressed(false);
                    animateToEdge(rawX);
                } else {
                    scheduleFade();
                }
                break;
        }
        Logger.error("DRAG","isDrag111="+isDragging);
        // Taps reach the superclass so click handling works; drags are consumed and produce no
        // click.
        if (isNotDrag()) {
            return super.onTouchEvent(event);

        }
        return true;
    }

}
