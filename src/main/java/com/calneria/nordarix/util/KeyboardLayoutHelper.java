/*
 * Keeps a view's bottom padding equal to the gap between the display bottom and the window's
 * visible frame, which is where the soft keyboard sits. The constructor registers a global-layout
 * listener on the activity's decor view, and each layout pass re-measures and pads the target.
 * detachKeyboardListener and attachKeyboardListener remove and re-add that same listener; the
 * constructor has already attached it once. The static hideKeyboard and toggleKeyboard talk to the
 * input method directly and need no instance.
 */
package com.calneria.nordarix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardLayoutHelper {

    ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);

            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Example: with a display height of 2000 px and a visible bottom at 1200, the padding
            // becomes 800 px. Any nonzero difference is applied.
            int keyboardHeight = screenHeight - rect.bottom;

            if (keyboardHeight != 0) {
                // Comparing first matters: setPadding triggers another layout pass, which calls
                // this listener again, and the check stops the loop. setPadding also sets left,
                // top and right padding to 0.
                if (paddingTarget.getPaddingBottom() != keyboardHeight) {
                    paddingTarget.setPadding(0, 0, 0, keyboardHeight);
                }
            } else {
                if (paddingTarget.getPaddingBottom() != 0) {
                    paddingTarget.setPadding(0, 0, 0, 0);
                }
            }
        }
    };

    private final View decorView;

    private final View paddingTarget;

    public KeyboardLayoutHelper(Activity activity, View paddingTarget) {
        decorView = activity.getWindow().getDecorView();
        this.paddingTarget = paddingTarget;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null)
            return;

        // Hiding needs a focused view's window token, so with nothing focused this returns without
        // acting.
        if (null == activity.getCurrentFocus())
            return;

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    public static void toggleKeyboard(Activity activity) {
        if (activity == null)
            return;

        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            // Shows the keyboard if hidden and hides it if shown. HIDE_NOT_ALWAYS keeps it open
            // when it was forced open.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void detachKeyboardListener() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
    }

    public void attachKeyboardListener(){
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }
}
