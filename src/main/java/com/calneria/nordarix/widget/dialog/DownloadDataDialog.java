/*
 * Builds a two-button confirmation dialog with a title and message. When confirmed, it reveals a
 * hidden progress area and hands the bar and label to the caller to drive. The Builder setters
 * only store text and listeners, and create() inflates the layout, looks up every view and wires
 * the clicks from what was stored. No work is done here on confirm: OnDownloadDataConfirmListener
 * receives the dialog, the confirm button, the bar and the percentage label, and it runs the task,
 * updates those views and dismisses the dialog.
 */
package com.calneria.nordarix.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

public class DownloadDataDialog extends Dialog {

    public DownloadDataDialog(@NonNull Context context) { super(context); }

    public DownloadDataDialog(@NonNull Context context, int themeResId) { super(context, themeResId); }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;
        private String title;
        private String content;

        private String confirmText;
        private String cancelText;

        private OnDownloadDataConfirmListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        /**
         * create() fills these view references on each call, and the click handlers read them
         * later.
         */
        private TextView titleView;
        private TextView contentView;
        private LinearLayout progressLayout;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView confirmView;
        private TextView cancelView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = (String) this.context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(int content) {
            this.content = (String) this.context.getText(content);
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * Set the Cancel button resource and listener to the dialog
         *
         * @param cancel The resource id of the text to display in the negative button
         */
        public Builder setCancelButton(int cancel, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) this.context.getText(cancel);
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set the Cancel button text and listener to the dialog
         */
        public Builder setCancelButton(String cancel, DialogInterface.OnClickListener listener) {
            this.cancelText = cancel;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set the Confirm button resource and listener to the dialog
         *
         * @param confirm The resource id of the text to display in the confirm button
         */
        public Builder setConfirmButton(int confirm, OnDownloadDataConfirmListener listener) {
            this.confirmText = (String) this.context.getText(confirm);
            this.confirmListener = listener;
            return this;
        }

        /**
         * Set the Confirm button text and listener to the dialog
         */
        public Builder setConfirmButton(String confirm, OnDownloadDataConfirmListener listener) {
            this.confirmText = confirm;
            this.confirmListener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public DownloadDataDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final DownloadDataDialog dialog = new DownloadDataDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_download_book_data, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            titleView = layout.findViewById(R.id.tv_title);
            contentView = layout.findViewById(R.id.tv_content);
            progressBar = layout.findViewById(R.id.progress);
            progressLayout = layout.findViewById(R.id.ll_progress);
            progressText = layout.findViewById(R.id.tv_progress);
            cancelView = layout.findViewById(R.id.btn_cancel);
            confirmView = layout.findViewById(R.id.btn_confirm);

            // A null title or content leaves whatever text the layout defines, but an empty string
            // does replace it.
            if (title != null) {
                titleView.setText(title);
            }

            if (content != null) {
                contentView.setText(content);
            }

            // The confirm text decides visibility: without it the button is hidden and a confirm
            // listener is never attached. With text but no listener, the button shows and does
            // nothing.
            if (confirmText != null) {
                confirmView.setText(confirmText);
                if (confirmListener != null) {
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The progress area is shown before the listener runs, so the listener
                            // can start filling the bar at once. Nothing here disables the button,
                            // so each tap calls onConfirm again; the listener receives the button
                            // and can change or disable it.
                            progressLayout.setVisibility(View.VISIBLE);
                            confirmListener.onConfirm(dialog, confirmView, progressBar, progressText);
                        }
                    });
                }
            } else {
                confirmView.setVisibility(View.GONE);
            }

            // Cancel follows the same rule. Its listener gets BUTTON_NEGATIVE and must dismiss the
            // dialog itself.
            if (cancelText != null) {
                cancelView.setText(cancelText);
                if (cancelListener != null) {
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                cancelView.setVisibility(View.GONE);
            }

            // The dialog is not cancelable, so back presses and outside taps leave it open; only
            // the listeners can close it.
            dialog.setCancelable(false);
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is 72% of the screen: a 1080 px screen gives 777 px after integer
                // division.
                lp.width = DensityUtil.getScreenWidth() * 72 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }
    }

    /**
     * The caller implements this to start the work on confirm and to report progress through the
     * given bar and label.
     */
    public interface OnDownloadDataConfirmListener {
        void onConfirm(Dialog dialog, TextView btnConfirm, ProgressBar progressBar, TextView progressText);
    }
}
