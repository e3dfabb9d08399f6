/*
 * Spins an image view continuously, like a turning record, while music plays. One infinite
 * rotation animator drives it, and the public state field records whether it was started, paused
 * by the caller or stopped. Window attach and detach pause and resume the animator, and state
 * keeps a caller's pause from being undone on reattach.
 */
package com.alvimex.book.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;

public class MusicImageView extends AppCompatImageView {

    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    private ObjectAnimator rotateAnimator;
    public int state;

    public MusicImageView(Context context) {
        super(context);
        setupAnimator();
    }

    public MusicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupAnimator();
    }

    public MusicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupAnimator();
    }

    private void setupAnimator() {
        state = STATE_STOPPED;
        // One full turn every 30 seconds at constant speed, restarting from 0° without end.
        rotateAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
        rotateAnimator.setDuration(30000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    /**
     * 切换播放状态
     */
    public void setPlaying(boolean playing) {
        // A stopped or never-started animator begins from 0°, and otherwise the paused spin
        // resumes where it left off.
        if (playing) {
            if (!rotateAnimator.isRunning()) {
                rotateAnimator.start();
            } else {
                rotateAnimator.resume();
            }
            state = STATE_PLAYING;
        } else {
            rotateAnimator.pause();
            state = STATE_PAUSED;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach pauses the animator without touching state. So a view that was playing when it
        // left the window resumes here, while one the caller paused with setPlaying(false) stays
        // paused.
        if (rotateAnimator.isPaused() && state != STATE_PAUSED) {
            rotateAnimator.resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing here stops the animator driving a view that is no longer on screen.
        rotateAnimator.pause();
        super.onDetachedFromWindow();
    }

    /**
     * 开始旋转（从头开始）
     */
    public void start() {
        if (rotateAnimator != null && !rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    /**
     * 停止旋转并重置
     */
    public void stop() {
        // end() leaves the view at 360°, which looks the same as 0°. state changes only here, in
        // setPlaying and in setupAnimator.
        rotateAnimator.end();
        state = STATE_STOPPED; // 更新状态为停止
    }
}
