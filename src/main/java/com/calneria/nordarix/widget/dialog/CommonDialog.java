/*
 * Builds a confirmation dialog that cannot be dismissed from outside. Callers set the title,
 * message, button text and click callbacks on the Builder. Then create() inflates the layout,
 * copies each set value into its views, wires button taps to the callbacks and sizes the window.
 * Builder fields are read only inside create(), so setters called later do not change a dialog
 * that is already built. Values left unset keep whatever the layout itself shows.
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

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.util.LinkUtils;

public class CommonDialog extends Dialog {
    public CommonDialog(@NonNull Context context) {
        super(context);
    }

    public CommonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Holds settings until create(). Each setter overwrites the previous value and returns this
     * for chaining, and the Res variants resolve their string resource at once through the
     * builder's context.
     */
    public static class Builder {
        private final Context context;
        private String messageText;
        private String messageHtml;
        private String titleText;
        private String cancelText;
        private String confirmText;
        private OnClickListener cancelListener;

        private OnClickListener confirmListener;

        /**
         * bindViews reassigns these on every create(), so they refer to the views of the most
         * recently built dialog.
         */
        private TextView titleView;
        private TextView messageView;
        private TextView cancelButton;
        private TextView confirmButton;

        public Builder(Context context) {
            this.context = context;
        }

        private void bindViews(View view) {
            titleView = view.findViewById(R.id.tv_title);
            titleView.getPaint().setFakeBoldText(true);
            messageView = view.findViewById(R.id.tv_message);
            cancelButton = view.findViewById(R.id.tv_cancle);
            confirmButton = view.findViewById(R.id.tv_confirm);
        }
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //通过LayoutInflater来加载一个xml的布局文件作为一个View对象

                    final CommonDialog dialog = new CommonDialog(context, R.style.dialogCommon);

            View view = inflater.inflate(R.layout.dialog_user_protocol, null);

            // 添加到Dialog对象中
            dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //取出控件对象
            bindViews(view);
            //赋值
            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
            }

            // Plain text takes precedence: the HTML message is rendered only when no plain message
            // is set, and if both are empty the layout's own message stays.
            if (!TextUtils.isEmpty(messageText)) {
                messageView.setText(messageText);
            } else if (!TextUtils.isEmpty(messageHtml) && messageView != null) {
                messageView.setText(Html.fromHtml(messageHtml));
                // After the HTML is parsed, links in the message are made tappable in the given
                // link colour, and the highlight colour is overridden for those spans.
                LinkUtils linkUtils = new LinkUtils();
                linkUtils.makeLinksClickableWithColor(messageView,"#1482f0");
                messageView.setHighlightColor(Color.parseColor("#ffffff"));

            }
            // A null text leaves the button with its layout text and no click handler. A text with
            // a null listener shows the label, but taps do nothing. The dialog is not dismissed
            // automatically, so the listener must dismiss it.
            if (cancelText != null) {
                cancelButton.setText(cancelText);
                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            if (confirmText != null) {
                confirmButton.setText(confirmText);
                if (confirmListener != null) {
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // The window width is set to 72 percent of the screen width. The multiplication
                // comes before the division so integer division does not truncate to zero: a
                // 1080-pixel screen gives 1080 * 72 / 100 = 777.
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // 获取手机屏幕宽
                int screenWidth = DensityUtil.getScreenWidth();
                // 设置dialog的宽
                lp.width = screenWidth * 72 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            // With both touch-outside and back-key cancellation off, the dialog closes only when
            // code dismisses it, for example from a button listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }


        public Builder setHtmlMessage(String message) {
            this.messageHtml = message;
            return this;
        }

        public Builder setMessageRes(int message) {
            this.messageText = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        public Builder setCancelButtonRes(int cancel, OnClickListener listener) {
            this.cancelText = (String) context.getText(cancel);
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String cancel, OnClickListener listener) {
            this.cancelText = cancel;
            this.cancelListener = listener;
            return this;
        }

        public Builder setConfirmButtonRes(int confirm, OnClickListener listener) {
            this.confirmText = (String) context.getText(confirm);
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String confirm, OnClickListener listener) {
            this.confirmText = confirm;
            this.confirmListener = listener;
            return this;
        }

        public Builder setTitleRes(int titleRes) {
            this.titleText = (String) context.getText(titleRes);
            return this;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }
    }
}
