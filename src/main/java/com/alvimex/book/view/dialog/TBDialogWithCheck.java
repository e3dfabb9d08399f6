/*
 * Builds a modal dialog with an optional title, a message, a tappable check mark and up to two
 * text buttons, and passes the check mark's state to the confirm callback. Callers set texts,
 * colors and listeners on the nested Builder, then call create(). create() inflates the layout,
 * binds its child views into Builder fields through initView, and wires each part in turn. The
 * check state is stored as a Boolean tag on the check image under the KEY resource id: tapping the
 * image flips it and tapping confirm reads it. Only the close icon dismisses the dialog itself, so
 * the button listeners must dismiss it if they want it gone.
 */
package com.alvimex.book.view.dialog;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.alvimex.book.R;
import com.calneria.baselibrary.utils.DensityUtil;

/**
 * 带对钩的对话框
 */
public class TBDialogWithCheck extends Dialog {
    public TBDialogWithCheck(Context context) {
        super(context);
    }

    public TBDialogWithCheck(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Keeps settings in fields and makes a new dialog on each create() call; initView overwrites
     * the view fields each time, so they point only at the views of the most recently created
     * dialog.
     */
    public static class Builder {
        private final Context context;
        private String titleText;
        private String messageText;
        private String checkText;
        private String positiveButtonText;
        private String positiveButtonTextColor;
        private String negativeButtonText;
        private String negativeButtonTextColor;
        private TBDialogWithCheck.OnPositiveButtonClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private TextView tv_title;
        private TextView tv_message;
        private LinearLayout ll_check;
        private ImageView iv_check;
        private TextView tv_check;
        private TextView tv_cancel;
        private Space space_btn;
        private TextView tv_confirm;
        private ImageView iv_close;

        /**
         * Resource id used as the tag key, so the Boolean check state sits on the check view
         * without using its plain setTag slot.
         */
        private int KEY = R.id.key_tag_dialog_check;// setTag使用的资源id key

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The resource text is cast to String, so the id must resolve to plain text; a styled
         * resource gives a non-String CharSequence and the cast throws ClassCastException.
         */
        public Builder setTitle(int titleId) {
            this.titleText = (String) context.getText(titleId);
            return this;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageText = (String) context.getText(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            this.messageText = message;
            return this;
        }

        /**
         * Only a non-empty check text shows the check row; without it the tag is never set and the
         * confirm callback receives false.
         */
        public Builder setCheckMessage(String message) {
            this.checkText = message;
            return this;
        }

        /**
         * Stores the listener that create() attaches to the confirm view; that callback also gets
         * the check state as its third argument.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         TBDialogWithCheck.OnPositiveButtonClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         TBDialogWithCheck.OnPositiveButtonClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * The color string later goes through Color.parseColor, so it must be in a form that
         * parses, such as "#RRGGBB", or create() throws IllegalArgumentException.
         */
        public Builder setPositiveButton(int positiveButtonText, String buttonTextColor,
                                         TBDialogWithCheck.OnPositiveButtonClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonTextColor = buttonTextColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, String buttonTextColor,
                                         TBDialogWithCheck.OnPositiveButtonClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonTextColor = buttonTextColor;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * A non-null text here is what makes create() show the cancel view and its spacer; an
         * empty string still shows the button, only blank.
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, String buttonTextColor,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = buttonTextColor;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, String buttonTextColor,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            this.negativeButtonTextColor = buttonTextColor;
            return this;
        }

        /**
         * The order is fixed: the layout is inflated and initView binds the fields before any view
         * is touched, and the window size is applied last, after the content is set.
         */
        public TBDialogWithCheck create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final TBDialogWithCheck dialog = new TBDialogWithCheck(context,
                    R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.textbook_dialog_two_btn_check, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initView(layout);
            // Final local copy of the check view for the click callbacks, so each dialog keeps its
            // own check view even if create() runs again and rebinds iv_check.
            final ImageView checkView = iv_check;
            // set the close
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // set the title
            if (!TextUtils.isEmpty(titleText)) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.getPaint().setFakeBoldText(true);//字体加粗
                tv_title.setText(titleText);
            } else {
                tv_title.setVisibility(View.GONE);
            }
            // set the message
            if (!TextUtils.isEmpty(messageText)) {
                tv_message.setText(messageText);
            }
            // set the check
            if (!TextUtils.isEmpty(checkText)) {
                ll_check.setVisibility(View.VISIBLE);
                tv_check.setText(checkText);
                // Starting the tag at true together with the checked image keeps the picture and
                // the tag in step; the first tap flips true to false and shows the unchecked
                // image, and the second tap flips it back.
                iv_check.setTag(KEY, true);// 首次将其设置为true，即选中状态
                iv_check.setImageResource(R.drawable.item_check_orange);
                iv_check.setOnClickListener(v -> {
                    Object tag = checkView.getTag(KEY);
                    // A missing or non-Boolean tag leaves the check unchanged instead of failing
                    // on the cast.
                    if (tag instanceof Boolean) {
                        boolean checked = !(boolean) tag;
                        checkView.setTag(KEY, checked);
                        if (checked) {
                            checkView.setImageResource(R.drawable.item_check_orange);
                        } else {
                            checkView.setImageResource(R.drawable.item_unchecked);
                        }

                    }
                });
            } else {
                ll_check.setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                tv_cancel.setVisibility(View.VISIBLE);
                space_btn.setVisibility(View.VISIBLE);
                tv_cancel.setText(negativeButtonText);
                if (!TextUtils.isEmpty(negativeButtonTextColor)) {
                    tv_cancel.setTextColor(Color.parseColor(negativeButtonTextColor));
                }
                // Without a listener the cancel view is shown but does nothing when tapped,
                // because nothing here dismisses the dialog.
                if (negativeButtonClickListener != null) {
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The anonymous class reads the Builder field when the tap happens, so
                            // a later setNegativeButton call on the same Builder changes what an
                            // already created dialog calls.
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button, hide it and its spacer
                tv_cancel.setVisibility(View.GONE);
                space_btn.setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveButtonText != null) {
                tv_confirm.setText(positiveButtonText);
                if (!TextUtils.isEmpty(positiveButtonTextColor)) {
                    tv_confirm.setTextColor(Color.parseColor(positiveButtonTextColor));
                }
                if (positiveButtonClickListener != null) {
                    tv_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Falls back to false when the check row was hidden, because the tag
                            // was then never set.
                            Object tag = checkView.getTag(KEY);
                            boolean checked = false;
                            if (tag instanceof Boolean) {
                                checked = ((Boolean) tag).booleanValue();
                            }
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE, checked);
                        }
                    });
                }
            }
            // Sets the same inflated view again as the whole content; the window attributes below
            // are applied after this step.
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                // The width is multiplied before it is divided, so a 1080 px screen gives 1080 *
                // 80 / 100 = 864 px; the height is left to the theme and the layout.
                WindowManager.LayoutParams params = window.getAttributes();
                // 设置窗口宽度为屏幕宽度的80%
                params.width = DensityUtil.getScreenWidth() * 80 / 100;
                // 将属性设置给窗体
                dialog.getWindow().setAttributes(params);
            }

            return dialog;
        }

        /**
         * Looks up each child view by id in the freshly inflated layout; create() uses all of them
         * without null checks, so the layout must contain every id.
         */
        private void initView(View layout) {
            // 标题
            tv_title = layout.findViewById(R.id.tv_title);
            // 中间部分
            tv_message = layout.findViewById(R.id.tv_message);
            ll_check = layout.findViewById(R.id.ll_check);
            iv_check = layout.findViewById(R.id.iv_check);
            tv_check = layout.findViewById(R.id.tv_check);
            // 底部按钮
            tv_cancel = layout.findViewById(R.id.tv_cancel);
            space_btn = layout.findViewById(R.id.space_btn);
            tv_confirm = layout.findViewById(R.id.tv_confirm);
            // 关闭按钮
            iv_close = layout.findViewById(R.id.iv_close);
        }

    }

    /**
     * Confirm callback; isChecked carries the value of the check tag at the moment of the tap, and
     * is false if the check row was never shown.
     */
    public interface OnPositiveButtonClickListener {
        /**
         * @param dialog    dialog实例
         * @param which     确认按钮
         * @param isChecked 对钩的状态
         */
        void onClick(DialogInterface dialog, int which, boolean isChecked);
    }
}
