/*
 * Builds a user agreement and privacy policy dialog through a Builder that stores texts and
 * callbacks until create(). create() inflates dialog_user_protocol, then binds the title and
 * either a plain or an HTML message. It also wires the two buttons and sets the window to 72% of
 * the screen width. Back presses and outside taps cannot cancel it, so closing it is left to code
 * such as the button callbacks.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.util.HtmlUtils;

/**
 *@summary: 用户协议和隐私政策 dialog
 */
public class UserProtocolDialog extends Dialog {
    public UserProtocolDialog(Context context) {
        super(context);
    }

    public UserProtocolDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String titleText;
        private String messageText;
        private String negativeButtonText;
        private String positiveButtonText;
        private OnClickListener negativeButtonClickListener;
        private OnClickListener positiveButtonClickListener;

        private TextView tv_title;
        private TextView tv_message;
        /**
         * Used only when messageText is null or empty; a message set through setMessage always
         * takes precedence.
         */
        private String messageTextHtml;
        private TextView tv_confirm;
        private TextView tv_cancle;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleText) {
            // getString returns a String, so styled resources lose their spans here rather than
            // failing a cast.
            this.titleText = context.getString(titleText);
            return this;
        }

        public Builder setTitle(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setMessage(int messageText) {
            this.messageText = context.getString(messageText);
            return this;
        }

        public Builder setMessage(String messageText) {
            this.messageText = messageText;
            return this;
        }
        /**
         * Takes raw HTML markup, which create() parses with Html.fromHtml.
         */
        public Builder setHtmlText(String messageTextHtml) {
            this.messageTextHtml = messageTextHtml;
            return this;
        }
        public Builder setPositiveButton(int message, OnClickListener listener) {
            this.positiveButtonText = context.getString(message);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String message, OnClickListener listener) {
            this.positiveButtonText = message;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int message, OnClickListener listener) {
            this.negativeButtonText = context.getString(message);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String message, OnClickListener listener) {
            this.negativeButtonText = message;
            this.negativeButtonClickListener = listener;
            return this;
        }


        /**
         * Returns the dialog unshown, after sizing the window and turning off cancellation.
         */
        public UserProtocolDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UserProtocolDialog dialog = new UserProtocolDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_user_protocol, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(layout);


            // 设置Title
            if (!TextUtils.isEmpty(titleText)) {
                tv_title.setText(titleText);
            }
            // 设置Message
            if (!TextUtils.isEmpty(messageText)) {
                // Plain text wins: with messageText "Hi" and HTML also set, the HTML is never
                // parsed.
                tv_message.setText(messageText);
            } else {
                if (!TextUtils.isEmpty(messageTextHtml)) {
                    if (tv_message != null) {
                        // Html.fromHtml turns tags such as <a href> into spans; HtmlUtils then
                        // receives the view and the link color "#1482f0".
                        tv_message.setText(Html.fromHtml(messageTextHtml));
                        HtmlUtils htmlUtils=new HtmlUtils();
                        htmlUtils.handleHtmlClickAndStyle(tv_message,"#1482f0");
                        // A white highlight color replaces the default tint drawn behind selected
                        // or pressed link text.
                        tv_message.setHighlightColor(Color.parseColor("#ffffff"));
                    }
                }
            }
            // 设置否定按钮的Text和Click,自动获取否定按钮
            if (negativeButtonText != null) {
                tv_cancle.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing here calls dismiss(), and the dialog is not cancelable, so
                            // this callback must dismiss it or the dialog stays open.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // 设置肯定按钮的Text和Click,自动获取肯定按钮
            if (positiveButtonText != null) {
                tv_confirm.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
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
                // Integer math: for a width of 720, 720 * 72 = 51840, then / 100 = 518.
                lp.width = DensityUtil.getScreenWidth() * 72 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            // Together these stop back presses and taps outside the window from closing the
            // dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }


        private void initView(View layout) {
            tv_title = layout.findViewById(R.id.tv_title);
            // Bolds the title through its Paint rather than its typeface, so no bold font is
            // needed.
            tv_title.getPaint().setFakeBoldText(true);
            tv_message = layout.findViewById(R.id.tv_message);
            tv_cancle = layout.findViewById(R.id.tv_cancle);
            tv_confirm = layout.findViewById(R.id.tv_confirm);
        }

    }
}
