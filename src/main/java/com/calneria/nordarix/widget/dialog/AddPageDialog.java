/*
 * Builds the add-page dialog from the dialog_add_page layout. The Builder stores title and button
 * texts, their listeners and an optional show listener. create() inflates the layout, binds its
 * views through initView and applies those settings. It returns an EditTextDialog with the
 * dialogEditText style, sized to 80% of the screen width. The close icon dismisses the dialog, and
 * the cancel button forwards to the caller's DialogInterface.OnClickListener. PositiveListener
 * declares a confirm callback that takes the dialog, a button id and two Editable values named
 * page start and page width.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

/**
 * 添加页码对话框
 */
public class AddPageDialog extends Dialog {

    /**
     * With theme 0, Dialog falls back to the context's default dialog theme.
     */
    public AddPageDialog(Context context) {
        this(context, 0);
    }

    public AddPageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String titleText, positiveButtonText, negativeButtonText, msg;
        private PositiveListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private TextView tv_title, positiveButton, negativeButton;
        private CardView cardView;
        private DialogInterface.OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The resource text from getText is cast to String, so the resource must be plain text
         * without styling; the same holds for every int overload in this builder.
         */
        public Builder setTitleText(int titleText) {
            this.titleText = (String) context.getText(titleText);
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setPositiveButton(int buttonText, PositiveListener listener) {
            this.positiveButtonText = (String) context.getText(buttonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String buttonText, PositiveListener listener) {
            this.positiveButtonText = buttonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            this.onShowListener = listener;
            return this;
        }

        private ImageView iv_close;

        /**
         * Each call inflates a new layout and creates a new dialog, and it rebinds the builder's
         * view fields to that layout. Those fields therefore always refer to the most recently
         * created dialog.
         */
        public EditTextDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instance dialog
            final EditTextDialog dialog = new EditTextDialog(context, R.style.dialogEditText);
            // dialog layout
            View layout = layoutInflater.inflate(R.layout.dialog_add_page, null);
            // set content in dialog
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // initialize layout
            initView(layout);
            // set close listener
            if (iv_close != null)
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close icon is null-checked because it may be missing from the
                        // layout; dismissing it bypasses the negative listener.
                        dialog.dismiss();
                    }
                });
            // The title view is made visible and filled only for non-empty text; otherwise its
            // visibility stays as the layout defines it.
            if (titleText != null && !titleText.isEmpty()) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(titleText);
            }
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
            // The cancel button gets a handler only when both its text and its listener are set.
            // The handler passes this dialog and BUTTON_NEGATIVE and does not dismiss, leaving
            // that to the listener.
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            dialog.setContentView(layout);
            // set the layout parameters to the content of the dialog
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The window width is 80% of the screen width by integer math, e.g. 1080 * 80 /
                // 100 = 864 px.
                params.width = DensityUtil.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(params);
            }
            // The caller's show listener is installed as given, and only when one was set.
            if (onShowListener != null)
                dialog.setOnShowListener(onShowListener);
            return dialog;
        }

        // initialize all views
        private void initView(View dialogView) {
            // The close icon is the one view that create() null-checks; tv_title and both buttons
            // are used without checks, so they must exist in the layout.
            iv_close = dialogView.findViewById(R.id.iv_close);
            tv_title = dialogView.findViewById(R.id.tv_title);
            positiveButton = dialogView.findViewById(R.id.btn_confirm);
            negativeButton = dialogView.findViewById(R.id.btn_cancel);
            cardView = dialogView.findViewById(R.id.cardView);
        }
    }

    public interface PositiveListener {
        void onClickConfirm(DialogInterface dialog, int which, Editable pageStart, Editable pageWidth);
    }
}
