/*
 * Fades a fixed string in one character at a time. setFadeText stores the text and shows it.
 * playFadeIn then runs a ValueAnimator from 0 to the text length and rebuilds a SpannableString on
 * each frame, giving every unfinished character a partly transparent copy of the text colour read
 * at the start.
 */
package com.alvimex.book.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Tip text whose characters fade in one after another.
 */
public class FadeInTextView extends AppCompatTextView {

    private static final long CHAR_DURATION = 60;
    private String fadeText = "";
    private ValueAnimator animator;

    public FadeInTextView(Context context) {
        super(context);
    }

    public FadeInTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadeText(String text) {
        if (animator != null) animator.cancel();
        fadeText = text == null ? "" : text;
        setText(fadeText);
    }

    public void playFadeIn() {
        if (animator != null) animator.cancel();
        final int length = fadeText.length();
        if (length == 0) return;
        final int color = getCurrentTextColor();
        animator = ValueAnimator.ofFloat(0f, length);
        // The value sweeps from 0 to length over (length + 2) steps of 60 ms: for 10 characters
        // that is 720 ms, so each character fades over 72 ms.
        animator.setDuration(CHAR_DURATION * (length + 2));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            float progress = (float) a.getAnimatedValue();
            SpannableString s = new SpannableString(fadeText);
            for (int i = 0; i < length; i++) {
                // Character i fades while progress runs from i to i + 1. Fully shown characters
                // get no span and keep the view's own colour, and at the final value every
                // character is plain.
                float alpha = Math.max(0f, Math.min(1f, progress - i));
                if (alpha < 1f) {
                    int c = Color.argb((int) (Color.alpha(color) * alpha), Color.red(color),
                            Color.green(color), Color.blue(color));
                    s.setSpan(new ForegroundColorSpan(c), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(s);
        });
        animator.start();
    }

    public void startFadeIn() {
        playFadeIn();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
