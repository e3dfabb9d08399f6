/*
 * Builds a two-button dialog through a fluent builder whose setters only store text, colours and
 * listeners in builder fields; no view is touched until create(). create() inflates the layout,
 * binds its views through initView, then applies each stored value. It hides the title when that
 * is empty, and hides the cancel button with its spacer when no negative text was set. Button
 * listeners receive the dialog and a DialogInterface button constant, the close icon always
 * dismisses, and the window is finally sized to 80 percent of the screen width.
 */
package com.alvimex.book.view.dialog;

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

import com.alvimex.book.R;
import com.alvimex.book.utils.HtmlUtils;
import com.calneria.baselibrary.utils.DensityUtil;

/**
 * @class:  两个按钮的Dialog
 */
public class TBDialog extends Dialog {

    public TBDialog(Context context) {
        super(context);
    }

    /**
     * The builder uses this form, passing the common dialog style as the theme.
     */
    public TBDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects settings in any order; the same builder can call create() again, which inflates a
     * fresh layout and rebinds the view fields below.
     */
    public static class Builder {
        private final Context context;
        private String titleText;
        private String messageText;
        private String messageTextHtml;
        private String positiveButtonText;
        private String positiveButtonTextColor;
        private String negativeButtonText;
        private String negativeButtonTextColor;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private HtmlUtils.OnClickListener onHtmlClickListener;
        /**
         * These are set by initView during create() and point at the views of the most recently
         * created dialog.
         */
        private TextView tv_title, tv_message, tv_cancle, tv_confirm;
        private Space space_btn;
        private ImageView iv_close;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleText) {
            // Resource ids are resolved right away through the builder's context, not when the
            // dialog is created.
            this.titleText = (String) context.getText(titleText);
            return this;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        public Builder setMessage(int messageText) {
            this.messageText = (String) context.getText(messageText);
            return this;
        }

        public Builder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        /**
         * 设置富文本
         */
        public Builder setHtmlText(String htmlText, HtmlUtils.OnClickListener onHtmlClickListener) {
            // This HTML is shown only when no plain message was set and the listener is non-null;
            // otherwise it is ignored.
            this.messageTextHtml = htmlText;
            this.onHtmlClickListener = onHtmlClickListener;
            return this;
        }


        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The colour string is later given to Color.parseColor, so it must be a form that method
         * accepts, such as "#RRGGBB"; a null or empty colour leaves the layout's colour in place.
         */
        public Builder setPositiveButton(int positiveButtonText, String textColor, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonTextColor = textColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, String textColor, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonTextColor = textColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public TBDialog.Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, String negativeButtonTextColor, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, String textColor, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = textColor;
            return this;
        }


        /**
         * Views must be bound by initView before any of the stored values are applied, because
         * every step below writes to the bound fields.
         */
        public TBDialog create() {

            // instantiate the dialog with the custom Theme
            final TBDialog dialog = new TBDialog(context, R.style.dialogCommon);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.textbook_dialog_two_btn, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            initView(layout);

            // The close icon dismisses directly and calls neither button listener.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            if (!TextUtils.isEmpty(titleText)) {
                tv_title.setVisibility(View.VISIBLE);
                // Fake bold makes the paint draw the title bold without a bold typeface.
                tv_title.getPaint().setFakeBoldText(true);
                tv_title.setText(titleText);
            }else {
                tv_title.setVisibility(View.GONE);
            }
            // Plain text takes precedence: when both a message and HTML are set, only the plain
            // message is shown, and when neither is usable the layout's own text stays.
            if (!TextUtils.isEmpty(messageText)) {
                tv_message.setText(messageText);
            } else if (!TextUtils.isEmpty(messageTextHtml) && onHtmlClickListener != null) {
                if (tv_message != null) {
                    tv_message.setText(Html.fromHtml(messageTextHtml));
                    HtmlUtils helper = new HtmlUtils();
                    // The helper gets the message view, a link colour and the listener; what it
                    // attaches to the text is decided inside HtmlUtils.
                    helper.handleHtmlClickAndStyle(tv_message, "#1482F0", onHtmlClickListener);
                    // Sets the colour the TextView uses to highlight a pressed link span.
                    tv_message.setHighlightColor(Color.parseColor("#ffffff"));
                }
            }
            // A null negative text hides both the cancel view and the spacer, so the confirm
            // button stands alone; an empty but non-null string still shows the button.
            if (negativeButtonText != null) {
                tv_cancle.setVisibility(View.VISIBLE);
                space_btn.setVisibility(View.VISIBLE);
                // set the cancel button
                tv_cancle.setText(negativeButtonText);
                if (!TextUtils.isEmpty(negativeButtonTextColor))
                    tv_cancle.setTextColor(Color.parseColor(negativeButtonTextColor));
                // Without a listener the cancel view gets no click handler and tapping it does
                // nothing; with one, the listener must dismiss the dialog itself if that is
                // wanted.
                if (negativeButtonClickListener != null) {
                    tv_cancle.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                tv_cancle.setVisibility(View.GONE);
                space_btn.setVisibility(View.GONE);
            }
            // There is no else branch here, so without positive text the confirm view keeps the
            // text and visibility defined in the layout.
            if (positiveButtonText != null) {
                tv_confirm.setText(positiveButtonText);
                if (!TextUtils.isEmpty(positiveButtonTextColor))
                    tv_confirm.setTextColor(Color.parseColor(positiveButtonTextColor));
                if (positiveButtonClickListener != null) {
                    tv_confirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The positive listener is likewise responsible for dismissing the
                            // dialog; the builder never dismisses on a button click.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }

            // Content is set before the window attributes are read, so the width change applies to
            // the final window.
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            // getWindow() can return null, in which case the dialog keeps the width from its
            // theme.
            if (window != null) {
                WindowManager.LayoutParams mParams = window.getAttributes();
                // Multiplying before dividing keeps integer precision: a screen width of 1080
                // gives 80 * 1080 / 100 = 864, and 1081 gives 86480 / 100 = 864 after truncation.
                mParams.width = 80 * (DensityUtil.getScreenWidth()) / 100;
                dialog.getWindow().setAttributes(mParams);
            }
            return dialog;
        }

        /**
         * Looks up views by id. The field types assume the layout uses these view types.
         */
        private void initView(View layout) {
            // Each lookup searches only the given layout; an id missing from it leaves the
            // matching field null, and create() then fails when it first uses that field.
            tv_title = layout.findViewById(R.id.tv_title);
            tv_message = layout.findViewById(R.id.tv_message);
            tv_cancle = layout.findViewById(R.id.tv_cancle);
            space_btn = layout.findViewById(R.id.space_btn);
            tv_confirm = layout.findViewById(R.id.tv_confirm);
            iv_close = layout.findViewById(R.id.iv_close);
        }
    }

}
