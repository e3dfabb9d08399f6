/*
 * Builds a dialog from the dialog_add_page layout with a close icon, an optional title and confirm
 * and cancel buttons, returning it as an EditTextDialog styled with dialogEditText. Builder
 * setters only store values; create() reads them, wires the close icon to dismiss and the cancel
 * button to report BUTTON_NEGATIVE, sets the window width to 80 percent of the screen width and
 * attaches the show listener if one was given.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.cardview.widget.CardView;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

/**
 * 自定义Dialog
 * <p>
 * 提供.Builder创建Dialog
 */
public class AddPageDialog extends Dialog {

    public AddPageDialog(@NonNull Context context) {
        // Theme 0 makes Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public AddPageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Fluent builder; each setter returns this so calls chain and end in create().
     */
    public static class Builder {
        private final Context context;
        private ImageView closeButton;
        private TextView titleView;
        private TextView confirmButton;
        private TextView cancelButton;

        //控件
        private CardView cardView;

        private String message;
        private String title;
        /**
         * Attached to the dialog in create() only when non-null.
         */
        private DialogInterface.OnShowListener showListener;
        private String confirmText;
        private String cancelText;
        /**
         * Confirm callback type declared by this class, not a DialogInterface.OnClickListener.
         */
        private OnConfirmListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Fills the view fields from the inflated layout; only closeButton is null-checked in
         * create(), so the title and button ids have to exist in the layout.
         */
        private void bindViews(View view) {
            closeButton = (ImageView) view.findViewById(R.id.iv_close);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
            cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
            cardView = (CardView) view.findViewById(R.id.cardView);
        }

        /**
         * Returns the configured dialog without showing it.
         */
        public EditTextDialog create() {
            // 获取LayoutInflater对象
            final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 自定义的Dialog样式对象
            final EditTextDialog dialog = new EditTextDialog(context, R.style.dialogEditText);
            // 获取布局对象
            View layout = layoutInflater.inflate(R.layout.dialog_add_page, null);
            // 入参设置，完成设置Dialog宽度为全屏
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 通过布局对象，绑定自定义控件
            bindViews(layout);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the dialog without calling any listener.
                        dialog.dismiss();
                    }
                });
            }

            //标题
            if (title != null && !title.isEmpty()) {
                // Only a non-empty title makes the view visible; otherwise its layout visibility
                // stays.
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(this.title);
            }
            // 确定按钮
            if (confirmText != null) {
                // 设置文本
                confirmButton.setText(confirmText);
                // 如果确定按钮，存在点击事件
                if (confirmListener != null) {
                    // 设置点击事件
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
            }

            // 取消按钮
            if (cancelText != null) {
                // Without cancel text the button keeps its layout text and has no click handler.
                cancelButton.setText(cancelText);
                // 如果取消按钮，存在点击事件
                if (cancelListener != null) {
                    // 设置点击事件
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reports BUTTON_NEGATIVE and leaves the dialog open; the listener
                            // field is read at click time.
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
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
                lp.width = DensityUtil.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }

            if (showListener != null) {
                // The listener runs each time the dialog is shown.
                dialog.setOnShowListener(showListener);
            }

            return dialog;
        }


        /**
         * Resolves the text now through the builder's context and stores it with the listener.
         */
        public Builder setCancelButton(int textId, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(textId);
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        /**
         * A later call replaces the stored listener; only the last one reaches create().
         */
        public Builder setOnShowListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder setConfirmButton(int textId, OnConfirmListener listener) {
            this.confirmText = (String) context.getText(textId);
            this.confirmListener = listener;
            return this;
        }

        public Builder setConfirmButton(String text, OnConfirmListener listener) {
            this.confirmText = text;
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

    /**
     * Receives the dialog, a DialogInterface button constant and two Editable values.
     */
    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog, int which, Editable bookName, Editable sign);
    }
}
