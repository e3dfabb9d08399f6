/*
 * Builds a loading dialog that shows only a spinner and is sized to its content. The builder's
 * single option decides whether a back press or an outside touch can close it, and create()
 * applies that option after setting the content.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.ybq.android.spinkit.SpinKitView;
import com.calneria.nordarix.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class LoadingBuilder {
        private final Context context;
        private SpinKitView spinKit;
        /**
         * Defaults to false, so unless setCancelable(true) is called the dialog closes only when
         * code dismisses it.
         */
        private boolean cancelable;

        public LoadingBuilder(Context context) {
            this.context = context;
        }

        private void bindViews(final LoadingDialog dialog, View layout) {
            spinKit = layout.findViewById(R.id.spin_kit);
        }

        public LoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the same dialogEditText style as the text-input dialog. The layout wraps its
            // content in both directions instead of filling the width.
            final LoadingDialog dialog = new LoadingDialog(context, R.style.dialogEditText);
            View layout = inflater.inflate(R.layout.dialog_loading, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            bindViews(dialog, layout);

            dialog.setContentView(layout);
            // Both dismissal paths, outside touch and back press, are set from the same flag.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            return dialog;
        }

        /**
         * 点击空白位置 和 点击返回键是否可关闭 dialog
         * @param cancelable
         * @return
         */
        public LoadingBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
