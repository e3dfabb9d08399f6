/*
 * Shows a spinner in a small dialog whose cancel behaviour is chosen on the Builder. build()
 * inflates textbook_dialog_loading and finds the SpinKitView. It then shifts the window vertically
 * by an amount derived from the display height, clears the decor view's padding, and applies the
 * cancel flag to both back-press and outside-touch cancellation.
 */
package com.alvimex.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.ybq.android.spinkit.SpinKitView;
import com.alvimex.book.R;
import com.alvimex.book.utils.common.ScreenUtils;

public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults to false, so unless setCancelable(true) is called, neither the back key nor an
         * outside tap closes the dialog.
         */
        private boolean cancelable;
        private SpinKitView spinKitView;
        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog.Builder setCancelable(boolean newDialogSetting) {
            this.cancelable = newDialogSetting;
            return this;
        }

        private void bindViews(LoadingDialog dialog, View view) {
            this.spinKitView = view.findViewById(R.id.spin_kit);
        }

        public LoadingDialog build() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LoadingDialog dialog = new LoadingDialog(this.context, R.style.textbook_dialogEditText);
            View layout = inflater.inflate(R.layout.textbook_dialog_loading, null);
            // WRAP_CONTENT in both directions, so the window is sized by the spinner layout.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.bindViews(dialog, layout);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams wlp = window.getAttributes();
                WindowManager wm = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dMetrics = new DisplayMetrics();
                // Fills dMetrics from the default display so its pixel height can be used below.
                wm.getDefaultDisplay().getMetrics(dMetrics);
                int height = dMetrics.heightPixels;
                // vertical offset of about half of 100dp from the centre
                wlp.y = (height - ScreenUtils.dpToPx(100.0F)) / 2 - height / 2;
                window.setAttributes(wlp);
                // Zero padding removes any inset the theme gives the decor view around the spinner
                // layout.
                window.getDecorView().setPadding(0, 0, 0, 0);
            }

            // Both calls take the same flag, so outside-touch and back cancellation always agree.
            dialog.setCanceledOnTouchOutside(this.cancelable);
            dialog.setCancelable(this.cancelable);
            return dialog;
        }
    }
}
