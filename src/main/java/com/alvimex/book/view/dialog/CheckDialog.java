/*
 * Builds a confirmation dialog with an optional title, a message, an optional checkbox row and
 * cancel/confirm buttons, and reports the checkbox state when confirm is tapped. The setter
 * overloads store text (literal or loaded from a string resource), optional colour strings and
 * listeners on the Builder. build() inflates textbook_dialog_two_btn_check, binds its views and
 * applies that state. The check state is kept as a Boolean tag on the check icon under
 * R.id.key_tag_dialog_check: build() sets it to true, each icon tap flips it and swaps the
 * drawable, and the confirm handler reads it back. Of the shown handlers, only the close icon's
 * dismisses the dialog.
 */
package com.alvimex.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvimex.book.R;
import com.alvimex.book.utils.common.ScreenUtils;

public class CheckDialog extends Dialog {
    public CheckDialog(@NonNull Context context) {
        super(context);
    }

    public CheckDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private TextView titleView;
        private TextView messageView;
        private LinearLayout checkContainer;
        private ImageView checkIcon;
        private TextView checkTextView;
        private ImageView closeView;
        private TextView cancelView;
        private TextView confirmView;
        private Space buttonSpace;
        private String title;
        private String message;
        private String checkText;
        private String cancelText;
        private String confirmText;
        private String cancelColor;
        private String confirmColor;
        private DialogInterface.OnClickListener cancelListener;
        /**
         * Called with the dialog, BUTTON_POSITIVE and the current check state.
         */
        private CheckDialog.OnCheckConfirmListener confirmListener;
        /**
         * Key for the check-state tag. View.setTag(int, Object) requires an id resource as the
         * key, which an R.id value is.
         */
        private int checkTagKey =  R.id.key_tag_dialog_check;

        public Builder(Context context) {
            this.context = context;
        }

        private void bindViews(View view) {
            this.titleView = view.findViewById(R.id.tv_title);
            this.messageView = view.findViewById(R.id.tv_message);
            this.checkContainer  = view.findViewById(R.id.ll_check);
            this.checkIcon = view.findViewById(R.id.iv_check);
            this.checkTextView = view.findViewById(R.id.tv_check);
            this.cancelView = view.findViewById(R.id.tv_cancel);
            this.buttonSpace = view.findViewById(R.id.space_btn);
            this.confirmView = view.findViewById(R.id.tv_confirm);
            this.closeView = view.findViewById(R.id.iv_close);
        }

        public CheckDialog.Builder setCheckText(String checkText) {
            this.checkText = checkText;
            return this;
        }

        public CheckDialog.Builder setMessage(int messageId) {
            this.message = (String)this.context.getText(messageId);
            return this;
        }

        public CheckDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The overloads differ only in taking a resource id or a literal, with or without a
         * colour. Any non-null cancel text, even an empty one, makes the cancel button and its
         * spacer visible in build().
         */
        public CheckDialog.Builder setCancelButton(int cancelText, String cancelColor, DialogInterface.OnClickListener listener) {
            this.cancelText = (String)this.context.getText(cancelText);
            this.cancelListener = listener;
            this.cancelColor = cancelColor;
            return this;
        }

        public CheckDialog.Builder setCancelButton(int cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = (String)this.context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        public CheckDialog.Builder setCancelButton(String cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        public CheckDialog.Builder setCancelButton(String cancelText, String cancelColor, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            this.cancelColor = cancelColor;
            return this;
        }

        /**
         * The confirm handler is attached only when confirm text is set too, so a listener given
         * with null text is never used.
         */
        public CheckDialog.Builder setConfirmButton(int confirmText, CheckDialog.OnCheckConfirmListener listener) {
            this.confirmText = (String)this.context.getText(confirmText);
            this.confirmListener = listener;
            return this;
        }

        public CheckDialog.Builder setConfirmButton(int confirmText, String confirmColor, CheckDialog.OnCheckConfirmListener listener) {
            this.confirmText = (String)this.context.getText(confirmText);
            this.confirmColor = confirmColor;
            this.confirmListener = listener;
            return this;
        }

        public CheckDialog.Builder setConfirmButton(String confirmText, CheckDialog.OnCheckConfirmListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        public CheckDialog.Builder setConfirmButton(String confirmText, String confirmColor, CheckDialog.OnCheckConfirmListener listener) {
            this.confirmText = confirmText;
            this.confirmColor = confirmColor;
            this.confirmListener = listener;
            return this;
        }

        public CheckDialog build() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CheckDialog dialog = new CheckDialog(this.context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.textbook_dialog_two_btn_check, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.bindViews(layout);
            this.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Fake bold draws the title bold without needing a bold font.
            if (!TextUtils.isEmpty(this.title)) {
                this.titleView.setVisibility(View.VISIBLE);
                TextPaint tp = this.titleView.getPaint();
                tp.setFakeBoldText(true);
                this.titleView.setText(this.title);
            } else {
                this.titleView.setVisibility(View.GONE);
            }

            // Without a message, the message view keeps its text from the layout, while an empty
            // title hides the title view entirely.
            if (!TextUtils.isEmpty(this.message)) {
                this.messageView.setText(this.message);
            }
            if(!TextUtils.isEmpty(this.checkText)) {
                this.checkContainer.setVisibility(View.VISIBLE);
                this.checkTextView.setText(this.checkText);
                // The box starts checked, with tag true and the orange check drawable.
                this.checkIcon.setTag(checkTagKey, true);
                this.checkIcon.setImageResource(R.drawable.item_check_orange);
                // Example: the first tap reads true, stores false and shows item_unchecked; a
                // second tap restores true and the orange drawable. A tag that is not a Boolean is
                // left alone, so the tap then does nothing.
                this.checkIcon.setOnClickListener((checkIv) -> {
                    Object tagValue = this.checkIcon.getTag(this.checkTagKey);
                    if(tagValue instanceof Boolean) {
                        boolean isChecked = (boolean) tagValue;
                        this.checkIcon.setTag(checkTagKey, !isChecked);
                        if(isChecked) {
                            this.checkIcon.setImageResource(R.drawable.item_unchecked);
                        } else {
                            this.checkIcon.setImageResource(R.drawable.item_check_orange);
                        }
                    }
                });
            } else {
                // With the row hidden the tag is never set here, so the confirm handler finds no
                // Boolean and reports false.
                this.checkContainer.setVisibility(View.GONE);
            }

            if (null != this.cancelText) {
                this.cancelView.setVisibility(View.VISIBLE);
                this.buttonSpace.setVisibility(View.VISIBLE);
                this.cancelView.setText(this.cancelText);
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
                // colour values must look like #RRGGBB or #AARRGGBB.
                if (!TextUtils.isEmpty(this.cancelColor)) {
                    this.cancelView.setTextColor(Color.parseColor(this.cancelColor));
                }

                // Without a listener the cancel button is shown, but this builder attaches no
                // click handler to it.
                if (null != this.cancelListener) {
                    this.cancelView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is not dismissed here.
                            CheckDialog.Builder.this.cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                this.cancelView.setVisibility(View.GONE);
                this.buttonSpace.setVisibility(View.GONE);
            }

            // When confirmText is null, the confirm view keeps its layout text and visibility;
            // unlike cancel, it is never hidden here.
            if (null != this.confirmText) {
                this.confirmView.setText(this.confirmText);
                if (!TextUtils.isEmpty(this.confirmColor)) {
                    this.confirmView.setTextColor(Color.parseColor(this.confirmColor));
                }

                if (null != this.confirmListener) {
                    this.confirmView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            boolean isChecked;
                            // The tag is read at click time, so the reported state matches the
                            // user's last toggle.
                            Object tagValue = CheckDialog.Builder.this.checkIcon.getTag(CheckDialog.Builder.this.checkTagKey);
                            if (tagValue instanceof Boolean) {
                                isChecked = (boolean) tagValue;
                            }else {
                                isChecked = false;
                            }
                            // Dismissing is left to the listener.
                            CheckDialog.Builder.this.confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE, isChecked);

                        }
                    });
                }
            }

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (null != window) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // 80% of the app screen width, e.g. 1080 px gives 864 px.
                lp.width = ScreenUtils.getAppScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }
        /**
         * Title setters can be called any time before build(); an empty or null title makes
         * build() hide the title view.
         */
        public CheckDialog.Builder setTitle(int titleId) {
            this.title = (String)this.context.getText(titleId);
            return this;
        }

        public CheckDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    public interface OnCheckConfirmListener {
        void onClick(DialogInterface dialog, int which, boolean isChecked);
    }
}
