/*
 * Builds a simple alert with a title, a message and a single confirm button. The Builder stores
 * the strings and the click listener, and create() inflates the one-button layout, looks up the
 * three text views, sets only the texts that were given, attaches the listener, and fixes the
 * window width to a share of screen width.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

public class OneBtnDialog extends Dialog {

    public OneBtnDialog(Context context) {
        // Passes no theme id, so the context's default dialog theme applies.
        super(context);
    }

    public OneBtnDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {


        private final Context context;
        private String titleText;
        private String messageText;
        private String positiveButtonText;
        private TextView tv_title;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private TextView tv_message;
        private TextView tv_btn;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the dialog title from resource
         */
        public Builder setTitle(int title) {
            this.titleText = (String) context.getText(title);
            return this;
        }

        /**
         * Set the dialog title from String
         */
        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        /**
         * Set the dialog message from resource
         */
        public Builder setMessage(int message) {
            this.messageText = (String) context.getText(message);
            return this;
        }

        /**
         * Set the dialog message from String
         */
        public Builder setMessage(String message) {
            this.messageText = message;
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
         * initView must run before the text views are used, since the fields stay null until it
         * does.
         */
        public OneBtnDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final OneBtnDialog dialog = new OneBtnDialog(context, R.style.dialogCommon);

            View layout = inflater.inflate(R.layout.dialog_one_btn, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            initView(layout);

            // A null or empty title or message leaves the layout's own text in place.
            if ((!TextUtils.isEmpty(titleText))) {
                tv_title.setText(titleText);
            }

            if ((!TextUtils.isEmpty(messageText))) {
                tv_message.setText(messageText);
            }

            // set the confirm button
            if (positiveButtonText != null) {
                tv_btn.setText(positiveButtonText);

                if (positiveButtonClickListener != null) {
                    // Without a listener the button gets no click handler from this code.
                    tv_btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Clicking does not dismiss the dialog; the listener receives it and
                            // must close it.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }


            dialog.setContentView(layout);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Integer math keeps 72 percent of screen width: a 720-pixel screen gives 720*72 =
                // 51840, divided by 100 is 518.
                params.width = DensityUtil.getScreenWidth()*72/100;
                dialog.getWindow().setAttributes(params);
            }
            return dialog;
        }

        private void initView(View layout) {
            tv_title = layout.findViewById(R.id.tv_title);
            tv_message = layout.findViewById(R.id.tv_message);
            tv_btn = layout.findViewById(R.id.tv_btn);
        }
    }
}
