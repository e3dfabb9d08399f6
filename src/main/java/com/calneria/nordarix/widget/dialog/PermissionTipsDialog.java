/*
 * Builds a two-button notice dialog with a title, a message, a cancel button and a confirm button,
 * and each button can have its own text colour. A fluent builder records the values. create()
 * inflates the layout, binds the views, applies only the values that were set, wires the buttons
 * to the caller's listeners and fixes the window width. Clicks pass BUTTON_NEGATIVE or
 * BUTTON_POSITIVE and do not dismiss the dialog by themselves.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

public class PermissionTipsDialog extends Dialog {

    public PermissionTipsDialog(@NonNull Context context) {
        super(context);
    }

    public PermissionTipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class PermissionTipsBuilder {
        private final Context context;
        private TextView titleView;
        private TextView messageView;
        private TextView cancelView;
        private TextView confirmView;
        private String titleText;
        private String messageText;
        private String cancelText;
        /**
         * Colour strings are parsed only in create(); a null or empty colour keeps the layout's
         * text colour.
         */
        private String cancelColor;
        private String confirmText;
        private String confirmColor;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        public PermissionTipsBuilder(Context context) {
            this.context = context;
        }

        private void bindViews(View layout) {
            titleView = layout.findViewById(R.id.tv_title);
            messageView = layout.findViewById(R.id.tv_message);
            cancelView = layout.findViewById(R.id.tv_cancle);
            confirmView = layout.findViewById(R.id.tv_confirm);
        }

        public PermissionTipsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final PermissionTipsDialog dialog = new PermissionTipsDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_permissions_tips, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(layout);
            // A null or empty title or message leaves the layout's default text in place.
            if (!TextUtils.isEmpty(titleText))
                titleView.setText(titleText);
            if (!TextUtils.isEmpty(messageText))
                messageView.setText(messageText);
            // A null cancel text skips the whole button setup, so no text, colour or click handler
            // is applied even if a listener was given. An empty string counts as set and blanks
            // the button.
            if (this.cancelText != null) {
                cancelView.setText(cancelText);
                if (!TextUtils.isEmpty(cancelColor)){
                    // parseColor accepts forms such as "#FF3B30" or "#80FF3B30" and a few names
                    // such as "red". Any other string throws IllegalArgumentException here, inside
                    // create().
                    cancelView.setTextColor(Color.parseColor(cancelColor));
                }
                if (cancelListener != null) {
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            // Same rules as the cancel button; a click reports BUTTON_POSITIVE to the confirm
            // listener.
            if (this.confirmText != null) {
                confirmView.setText(confirmText);
                if (!TextUtils.isEmpty(confirmColor)){
                    confirmView.setTextColor(Color.parseColor(confirmColor));
                }
                if (confirmListener != null) {
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // 72% of the screen width in integer arithmetic: for a width of 720, 72 * 720 =
                // 51840, and dividing by 100 gives 518.
                lp.width = 72 * DensityUtil.getScreenWidth() / 100; // 宽度
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }

        public PermissionTipsBuilder setMessage(int message) {
            this.messageText = (String) context.getText(message);
            return this;
        }

        public PermissionTipsBuilder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        /**
         * Overloads without a colour set only the text and the listener, so a colour from an
         * earlier call stays in effect.
         */
        public PermissionTipsBuilder setCancelButton(int cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        public PermissionTipsBuilder setCancelButton(int cancelText,String colorText, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(cancelText);
            this.cancelListener = listener;
            this.cancelColor = colorText;
            return this;
        }

        public PermissionTipsBuilder setCancelButton(String cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        public PermissionTipsBuilder setCancelButton(String cancelText, String colorText,DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            this.cancelColor = colorText;
            return this;
        }

        /**
         * As with the cancel setters, the overloads without a colour leave any earlier confirm
         * colour unchanged.
         */
        public PermissionTipsBuilder setConfirmButton(int confirmText, DialogInterface.OnClickListener listener) {
            this.confirmText = (String) context.getText(confirmText);
            this.confirmListener = listener;
            return this;
        }
        public PermissionTipsBuilder setConfirmButton(int confirmText, String colorText, DialogInterface.OnClickListener listener) {
            this.confirmText = (String) context.getText(confirmText);
            this.confirmColor = colorText;
            this.confirmListener = listener;
            return this;
        }

        public PermissionTipsBuilder setConfirmButton(String confirmText, DialogInterface.OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        public PermissionTipsBuilder setConfirmButton(String confirmText, String colorText, DialogInterface.OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            this.confirmColor = colorText;
            return this;
        }

        public PermissionTipsBuilder setTitle(int title) {
            this.titleText = (String) context.getText(title);
            return this;
        }

        public PermissionTipsBuilder setTitle(String title) {
            this.titleText = title;
            return this;
        }
    }
}
