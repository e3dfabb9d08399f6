/*
 * Builds a dialog with a title, a message and one button. A fluent builder records the texts and a
 * click listener. create() inflates the layout, fills only the values that were set, wires the
 * button and sets the window to 72% of the screen width. The button reports BUTTON_POSITIVE to its
 * listener and does not dismiss the dialog by itself.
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

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

public class SingleButtonDialog extends Dialog {

    public SingleButtonDialog(@NonNull Context context) {
        super(context);
    }

    public SingleButtonDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class SingleButtonBuilder {
        private final Context context;
        private TextView titleView;
        private TextView messageView;
        private TextView buttonView;
        private String titleText;
        private String messageText;
        private String buttonText;
        private DialogInterface.OnClickListener buttonListener;

        public SingleButtonBuilder(Context context) {
            this.context = context;
        }

        private void bindViews(View layout) {
            titleView = layout.findViewById(R.id.tv_title);
            messageView = layout.findViewById(R.id.tv_message);
            buttonView = layout.findViewById(R.id.tv_btn);
        }

        public SingleButtonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final SingleButtonDialog dialog = new SingleButtonDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_one_btn, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(layout);
            // A null or empty title or message keeps the layout's default text.
            if (!TextUtils.isEmpty(titleText))
                titleView.setText(titleText);
            if (!TextUtils.isEmpty(messageText))
                messageView.setText(messageText);
            // With null button text the button keeps its layout text and gets no click handler,
            // even when a listener was given. With text but a null listener, the button shows and
            // does nothing when tapped.
            if (this.buttonText != null) {
                buttonView.setText(buttonText);
                if (buttonListener != null) {
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            buttonListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
            dialog.setContentView(layout);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {

                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Integer arithmetic truncates: for a width of 1440, 72 * 1440 = 103680, and
                // dividing by 100 gives 1036.
                lp.width = 72 * DensityUtil.getScreenWidth() / 100; // 宽度
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }

        public SingleButtonBuilder setMessage(int message) {
            this.messageText = (String) context.getText(message);
            return this;
        }

        public SingleButtonBuilder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        /**
         * The resource is resolved now and stored as a String, so the builder keeps this text
         * rather than the resource id.
         */
        public SingleButtonBuilder setButton(int button, DialogInterface.OnClickListener listener) {
            this.buttonText = (String) context.getText(button);
            this.buttonListener = listener;
            return this;
        }

        public SingleButtonBuilder setButton(String button, DialogInterface.OnClickListener listener) {
            this.buttonText = button;
            this.buttonListener = listener;
            return this;
        }

        public SingleButtonBuilder setTitle(int title) {
            this.titleText = (String) context.getText(title);
            return this;
        }

        public SingleButtonBuilder setTitle(String title) {
            this.titleText = title;
            return this;
        }
    }
}
