/*
 * Keeps a target view's bottom padding equal to the gap between the display height and the bottom
 * of the window's visible frame, a gap that grows while the soft keyboard shows. The constructor
 * registers a global layout listener on the decor view. detach removes it and attach adds it
 * again, so attach belongs only after detach. Two static helpers hide or toggle the soft keyboard.
 */
package com.alvimex.book.utils.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardInsetHelper {
    private final View decorView;
    private final View targetView;

    public KeyboardInsetHelper(Activity activity, View targetView) {
        this.decorView = activity.getWindow().getDecorView();
        this.targetView = targetView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it.
     */
    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);

            // 计算键盘高度
            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;

            // 键盘高度（实际为屏幕高度 - 可视区域底部）
            int keypadHeight = screenHeight - rect.bottom;
            // Any nonzero gap is applied as bottom padding, and the left, top and right padding
            // are set to zero at the same time.
            if (keypadHeight != 0) {
                // Skipping setPadding when the value already matches avoids another layout pass,
                // which would fire this listener again.
                if (targetView.getPaddingBottom() != keypadHeight) {
                    targetView.setPadding(0, 0, 0, keypadHeight);
                }
            } else {
                if (targetView.getPaddingBottom() != 0) {
                    targetView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };

    public static void hideKeyboard(Activity activity) {
        // Does nothing when no view has focus, since the window token is taken from the focused
        // view.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }
    }


    /**
     * 切换软键盘的显示/隐藏状态。
     */
    public static void toggleKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // 使用 toggleSoftInput 实现显示/隐藏的切换
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void detach() {
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    public void attach() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
}
