/*
 * Builds a two-button prompt with an optional title, a plain or HTML message, and cancel/confirm
 * buttons with optional text colours. Setters store strings, colours and listeners on the Builder,
 * and build() inflates textbook_dialog_two_btn, binds views and applies them. Of the shown
 * handlers, only the close icon's dismisses the dialog. The buttons pass the dialog with
 * BUTTON_NEGATIVE or BUTTON_POSITIVE to their listeners. Links in an HTML message are routed to a
 * LinkTextHelper.LinkClickListener.
 */
package com.alvimex.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.TextPaint;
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

import com.alvimex.book.R;
import com.alvimex.book.utils.common.LinkTextHelper;
import com.alvimex.book.utils.common.ScreenUtils;

public class TwoButtonDialog extends Dialog {
    public TwoButtonDialog(@NonNull Context context) {
        super(context);
    }

    public TwoButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private TextView titleView;
        private TextView messageView;
        private ImageView closeView;
        private TextView cancelView;
        private TextView confirmView;
        private Space buttonSpace;
        private String title;
        private String message;
        /**
         * Used only when message is empty, and only if a link listener was given too.
         */
        private String htmlMessage;
        private String cancelText;
        private String confirmText;
        private String cancelColor;
        private String confirmColor;
        private LinkTextHelper.LinkClickListener linkListener;
        private DialogInterface.OnClickListener cancelListener;
        private DialogInterface.OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        private void bindViews(View view) {
            this.titleView = view.findViewById(R.id.tv_title);
            this.messageView = view.findViewById(R.id.tv_message);
            this.cancelView = view.findViewById(R.id.tv_cancle);
            this.buttonSpace = view.findViewById(R.id.space_btn);
            this.confirmView = view.findViewById(R.id.tv_confirm);
            this.closeView = view.findViewById(R.id.iv_close);
        }

        public TwoButtonDialog.Builder setMessage(int messageId) {
            this.message = (String)this.context.getText(messageId);
            return this;
        }

        public TwoButtonDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * build() ignores the HTML text when a plain message is also set or when listener is null.
         */
        public TwoButtonDialog.Builder setHtmlMessage(String textHtml, LinkTextHelper.LinkClickListener listener) {
            this.htmlMessage = textHtml;
            this.linkListener = listener;
            return this;
        }

        /**
         * Any non-null cancel text, even an empty one, shows the cancel button and spacer; null
         * hides both.
         */
        public TwoButtonDialog.Builder setCancelButton(int cancelText, String cancelColor, DialogInterface.OnClickListener listener) {
            this.cancelText = (String)this.context.getText(cancelText);
            this.cancelListener = listener;
            this.cancelColor = cancelColor;
            return this;
        }

        public TwoButtonDialog.Builder setCancelButton(int cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = (String)this.context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        public TwoButtonDialog.Builder setCancelButton(String cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        public TwoButtonDialog.Builder setCancelButton(String cancelText, String cancelColor, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            this.cancelColor = cancelColor;
            return this;
        }

        /**
         * Confirm text must be set for the listener to be attached; without it the confirm view
         * keeps its layout text and gets no handler from this builder.
         */
        public TwoButtonDialog.Builder setConfirmButton(int confirmText, String confirmColor, DialogInterface.OnClickListener listener) {
            this.confirmText = (String)this.context.getText(confirmText);
            this.confirmListener = listener;
            this.confirmColor = confirmColor;
            return this;
        }

        public TwoButtonDialog.Builder setConfirmButton(int confirmText, DialogInterface.OnClickListener listener) {
            this.confirmText = (String)this.context.getText(confirmText);
            this.confirmListener = listener;
            return this;
        }

        public TwoButtonDialog.Builder setConfirmButton(String confirmText, DialogInterface.OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        public TwoButtonDialog.Builder setConfirmButton(String confirmText, String confirmColor, DialogInterface.OnClickListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            this.confirmColor = confirmColor;
            return this;
        }


        public TwoButtonDialog build() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TwoButtonDialog dialog = new TwoButtonDialog(this.context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.textbook_dialog_two_btn, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.bindViews(layout);
            this.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!TextUtils.isEmpty(this.title)) {
                // Fake bold draws the title bold without needing a bold font.
                this.titleView.setVisibility(View.VISIBLE);
                TextPaint tp = this.titleView.getPaint();
                tp.setFakeBoldText(true);
                this.titleView.setText(this.title);
            } else {
                this.titleView.setVisibility(View.GONE);
            }

            // The plain message wins, so with both set the HTML is not rendered; with neither, the
            // message view keeps its layout text.
            if (!TextUtils.isEmpty(this.message)) {
                this.messageView.setText(this.message);
            } else if (!TextUtils.isEmpty(this.htmlMessage) && null != this.linkListener && null != this.messageView) {
                // Html.fromHtml turns the markup into styled text with link spans, and the helper
                // then gets the view together with the link colour #1482F0 and the listener.
                this.messageView.setText(Html.fromHtml(this.htmlMessage));
                LinkTextHelper helper = new LinkTextHelper();
                helper.interceptLinksWithColor(this.messageView, "#1482F0", this.linkListener);
                // Sets the colour drawn behind selected or pressed text to white.
                this.messageView.setHighlightColor(Color.parseColor("#ffffff"));
            }

            if (null != this.cancelText) {
                this.cancelView.setVisibility(View.VISIBLE);
                this.buttonSpace.setVisibility(View.VISIBLE);
                this.cancelView.setText(this.cancelText);
                // Color.parseColor throws IllegalArgumentException for an unparsable string, so
                // colours must look like #RRGGBB or #AARRGGBB.
                if (!TextUtils.isEmpty(this.cancelColor)) {
                    this.cancelView.setTextColor(Color.parseColor(this.cancelColor));
                }

                if (null != this.cancelListener) {
                    this.cancelView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is not dismissed here, so the listener must do it.
                            TwoButtonDialog.Builder.this.cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                this.cancelView.setVisibility(View.GONE);
                this.buttonSpace.setVisibility(View.GONE);
            }

            if (null != this.confirmText) {
                this.confirmView.setText(this.confirmText);
                if (!TextUtils.isEmpty(this.confirmColor)) {
                    this.confirmView.setTextColor(Color.parseColor(this.confirmColor));
                }

                if (null != this.confirmListener) {
                    this.confirmView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Dismissing is left to the listener.
                            TwoButtonDialog.Builder.this.confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // 80% of the app screen width, e.g. 1440 px becomes 1152 px.
                lp.width = ScreenUtils.getAppScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }
        /**
         * An empty or null title makes build() hide the title view.
         */
        public TwoButtonDialog.Builder setTitle(int titleId) {
            this.title = (String)this.context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

    }
}
