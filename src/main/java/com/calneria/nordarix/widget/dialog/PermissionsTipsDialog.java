/*
 * Builds a permission-tips dialog through a fluent Builder whose setters only store strings, color
 * strings and callbacks. Nothing touches views until create() inflates dialog_permissions_tips,
 * binds the four TextViews and wires button taps to the stored callbacks. It then sets the window
 * width to 72% of the screen. The dialog comes back unshown, so the caller must call show(), and
 * closing it is left to the callbacks.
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

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

/**
 *@summary: 权限提示
 */
public class PermissionsTipsDialog extends Dialog {
    public PermissionsTipsDialog(Context context) {
        super(context);
    }

    public PermissionsTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each setter returns the same Builder, and a later call for the same slot overwrites the
     * earlier value.
     */
    public static class Builder {
        private final Context context;
        private String titleText;
        private String messageText;
        private String negativeButtonText;
        /**
         * Color strings are parsed only in create(), so a bad value such as "blue-ish" fails
         * there, not in the setter.
         */
        private String negativeButtonTextColor;
        private String positiveButtonText;
        private String positiveButtonTextColor;
        /**
         * OnClickListener here is DialogInterface.OnClickListener, inherited through Dialog, so
         * callbacks receive the dialog and a BUTTON_ constant rather than the tapped view.
         */
        private OnClickListener negativeButtonClickListener;
        private OnClickListener positiveButtonClickListener;

        /**
         * Filled by initView() during create(), these are null before it runs and point at the
         * newest layout after repeated create() calls.
         */
        private TextView tv_title;
        private TextView tv_message;
        private TextView tv_confirm;
        private TextView tv_cancle;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleText) {
            // getText returns a CharSequence, so this cast needs a plain-text resource; a styled
            // string resource is not a String and the cast throws ClassCastException.
            this.titleText = (String) context.getText(titleText);
            return this;
        }
        public Builder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setMessage(int messageText) {
            this.messageText = (String) context.getText(messageText);
            return this;
        }

        public Builder setMessage(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public Builder setPositiveButton(int message, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(message);
            this.positiveButtonClickListener = listener;
            return this;
        }
        public Builder setPositiveButton(String message, OnClickListener listener) {
            this.positiveButtonText = message;
            this.positiveButtonClickListener = listener;
            return this;
        }
        public Builder setPositiveButton(int message,String textColor, OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(message);
            this.positiveButtonTextColor = textColor;
            this.positiveButtonClickListener = listener;
            return this;
        }
        public Builder setPositiveButton(String message,String textColor, OnClickListener listener) {
            this.positiveButtonText = message;
            this.positiveButtonTextColor = textColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int message, OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(message);
            this.negativeButtonClickListener = listener;
            return this;
        }
        public Builder setNegativeButton(String message, OnClickListener listener) {
            this.negativeButtonText = message;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int message, String textColor,OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(message);
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = textColor;
            return this;
        }
        public Builder setNegativeButton(String message, String textColor,OnClickListener listener) {
            this.negativeButtonText = message;
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = textColor;
            return this;
        }

        /**
         * Order matters: inflate and attach, bind the fields in initView(), apply texts, colors
         * and listeners, then size the window. Any value left unset keeps what the XML layout
         * defines.
         */
        public PermissionsTipsDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PermissionsTipsDialog dialog = new PermissionsTipsDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_permissions_tips, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(layout);


            // 设置Title
            if (!TextUtils.isEmpty(titleText)) {
                // Title and message use isEmpty, so both null and "" leave the layout's own text.
                tv_title.setText(titleText);
            }
            // 设置Message
            if (!TextUtils.isEmpty(messageText)) {
                tv_message.setText(messageText);
            }
            // 设置否定按钮的Text和Click,自动获取否定按钮
            if (negativeButtonText != null) {
                // The buttons test only for null, so setNegativeButton("", l) blanks the label and
                // still wires the listener.
                tv_cancle.setText(negativeButtonText);
                if (!TextUtils.isEmpty(negativeButtonTextColor)){
                    // parseColor accepts #RRGGBB, #AARRGGBB or a named color; anything else throws
                    // IllegalArgumentException and aborts create().
                    tv_cancle.setTextColor(Color.parseColor(negativeButtonTextColor));
                }
                if (negativeButtonClickListener!=null){
                    // The anonymous class reads the Builder field at tap time, so a later
                    // setNegativeButton on the same Builder changes what an already built dialog
                    // calls.
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the callback runs; nothing here dismisses the dialog, so the
                            // listener must call dismiss() if a tap should close it.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // 设置肯定按钮的Text和Click,自动获取肯定按钮
            if (positiveButtonText != null) {
                tv_confirm.setText(positiveButtonText);
                if (!TextUtils.isEmpty(positiveButtonTextColor)){
                    tv_confirm.setTextColor(Color.parseColor(positiveButtonTextColor));
                }
                if (positiveButtonClickListener!=null){
                    tv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }

            }
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Multiplying before dividing keeps integer precision: for a width of 1080, 1080 *
                // 72 = 77760, then / 100 = 777. Computing 72 / 100 first would give 0.
                lp.width = DensityUtil.getScreenWidth() * 72 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }


        /**
         * Each id must exist in dialog_permissions_tips, or its field stays null and create()
         * throws NullPointerException when it sets text on that view.
         */
        private void initView(View layout) {
            tv_title = layout.findViewById(R.id.tv_title);
            tv_message = layout.findViewById(R.id.tv_message);
            tv_cancle = layout.findViewById(R.id.tv_cancle);
            tv_confirm = layout.findViewById(R.id.tv_confirm);
        }

    }
}
