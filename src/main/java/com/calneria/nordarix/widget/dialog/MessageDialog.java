/*
 * Builds a message dialog with an optional title, a plain or HTML message and up to two buttons.
 * Builder setters only store values; create() inflates dialog_blue_theme, wires the close icon to
 * dismiss, shows or hides the title and the cancel button with its spacer depending on what was
 * set, applies optional hex text colors and sizes the window to 80 percent of the screen width. A
 * plain message takes precedence over the HTML one, which is used only together with a link
 * listener. Button clicks report BUTTON_NEGATIVE or BUTTON_POSITIVE without dismissing, so closing
 * is left to the listener or the close icon.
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
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvimex.book.utils.common.LinkTextHelper;
import com.alvimex.book.utils.common.ScreenUtils;
import com.calneria.nordarix.R;

/**
 * 自定义Dialog
 * <p>
 * 提供.Builder创建Dialog
 */
public class MessageDialog extends Dialog {

    public MessageDialog(@NonNull Context context) {
        super(context);
    }

    public MessageDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;

        private ImageView closeButton;
        private TextView titleView;
        private TextView messageView;
        private TextView cancelButton;
        /**
         * Spacer shown and hidden together with the cancel button.
         */
        private Space space;
        private TextView confirmButton;

        private String message;
        private String title;
        private String cancelText;
        /**
         * Hex color string such as "#1482F0", parsed with Color.parseColor in create(); a string
         * it cannot parse throws IllegalArgumentException there.
         */
        private String cancelColor;
        private String confirmText;
        private String confirmColor;
        private DialogInterface.OnClickListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        //html
        private String htmlMessage;
        /**
         * The HTML message is rendered only when this listener is non-null.
         */
        private LinkTextHelper.LinkClickListener linkListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Looks up all six views by id; create() uses them without null checks, so the layout has
         * to contain each id.
         */
        private void bindViews(View view) {
            titleView = view.findViewById(R.id.tv_title);
            messageView = view.findViewById(R.id.tv_message);
            cancelButton = view.findViewById(R.id.tv_cancle);
            space = view.findViewById(R.id.space_btn);
            confirmButton = view.findViewById(R.id.tv_confirm);
            closeButton = view.findViewById(R.id.iv_close);
        }

        /**
         * Returns the configured dialog without showing it.
         */
        public MessageDialog create() {
            // 获取LayoutInflater对象
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 自定义的Dialog样式对象
            final MessageDialog dialog = new MessageDialog(context, R.style.dialogCommon);
            // 获取布局对象
            View layout = layoutInflater.inflate(R.layout.dialog_blue_theme, null);
            // 入参设置，完成设置Dialog宽度为全屏
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 通过布局对象，绑定自定义控件
            bindViews(layout);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes without calling any button listener.
                    dialog.dismiss();
                }
            });
            // 如果自定义对话框存在标题
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                // Fake bold thickens the strokes through the Paint instead of switching to a bold
                // typeface.
                titleView.getPaint().setFakeBoldText(true);
                titleView.setText(title);
            } else {
                // An empty title removes the view from the layout instead of leaving blank space.
                titleView.setVisibility(View.GONE);
            }
            // 如果存在消息
            if (!TextUtils.isEmpty(message)) {
                // A non-empty plain message wins; the HTML branch below is skipped even if an HTML
                // message was also set.
                messageView.setText(message);
            } else if (!TextUtils.isEmpty(htmlMessage) && linkListener != null) {
                if (messageView != null) {
                    // Html.fromHtml turns the markup into spans; LinkTextHelper is then given the
                    // text view, the link color #1482F0 and linkListener.
                    messageView.setText(Html.fromHtml(htmlMessage));
                    LinkTextHelper linkHelper = new LinkTextHelper();
                    linkHelper.interceptLinksWithColor(messageView, "#1482F0", linkListener);
                    // Sets the highlight drawn behind tapped text to white.
                    messageView.setHighlightColor(Color.parseColor("#ffffff"));
                }
            }

            // 取消按钮
            if (cancelText != null) {
                // Cancel text, even an empty string, shows the button and its spacer; only null
                // hides both.
                cancelButton.setVisibility(View.VISIBLE);
                space.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelText);
                if (!TextUtils.isEmpty(cancelColor)) {
                    // A null or empty color keeps the layout's text color.
                    cancelButton.setTextColor(Color.parseColor(cancelColor));
                }
                // 如果取消按钮，存在点击事件
                if (cancelListener != null) {
                    // 设置点击事件
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener field is read at click time; the dialog is not
                            // dismissed here.
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                cancelButton.setVisibility(View.GONE);
                space.setVisibility(View.GONE);
            }
            // 确定按钮
            if (confirmText != null) {
                // 设置文本
                confirmButton.setText(confirmText);
                // A null confirmText leaves the confirm button as the layout defines it, with no
                // click handler.
                if (!TextUtils.isEmpty(confirmColor)) {
                    confirmButton.setTextColor(Color.parseColor(confirmColor));
                }
                // 如果确定按钮，存在点击事件
                if (confirmListener != null) {
                    // 设置点击事件
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reports BUTTON_POSITIVE and leaves the dialog open.
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            //设置对话框显示的View
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // 调整dialog背景大小
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Example: a width of 1080 gives 1080 * 80 / 100 = 864.
                lp.width = ScreenUtils.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }

        /**
         * Used only when no plain message is set and clickListener is non-null; otherwise create()
         * ignores it.
         */
        public Builder setHtmlMessage(String message, LinkTextHelper.LinkClickListener clickListener) {
            this.htmlMessage = message;
            this.linkListener = clickListener;
            return this;
        }

        public Builder setMessage(int messageId) {
            // The resource text is resolved now through the builder's context.
            this.message = (String) context.getText(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(textId);
            this.cancelListener = listener;
            return this;
        }

        /**
         * Same as the two-argument version, plus a color string for the cancel text.
         */
        public Builder setCancelButton(int textId, String color, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(textId);
            this.cancelListener = listener;
            this.cancelColor = color;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, String color, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            this.cancelColor = color;
            return this;
        }

        public Builder setConfirmButton(int textId, DialogInterface.OnClickListener listener) {
            this.confirmText = (String) context.getText(textId);
            this.confirmListener = listener;
            return this;
        }

        /**
         * Same as the two-argument version, plus a color string for the confirm text.
         */
        public Builder setConfirmButton(int textId, String color, DialogInterface.OnClickListener listener) {
            this.confirmText = (String) context.getText(textId);
            this.confirmColor = color;
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String text, String color, DialogInterface.OnClickListener listener) {
            this.confirmText = text;
            this.confirmColor = color;
            this.confirmListener = listener;
            return this;
        }

        public Builder setTitle(int titleId) {
            this.title = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
