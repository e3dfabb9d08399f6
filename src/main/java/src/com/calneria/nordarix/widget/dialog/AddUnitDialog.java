/*
 * Builds an input dialog from the dialog_add_unit layout with a unit name field and a lesson name
 * field, returned as an EditTextDialog styled with dialogEditText. Confirmation comes either from
 * the confirm button or from the Done action of the unit name keyboard; both paths show a toast
 * and stop when either field is empty, and otherwise pass both fields' Editable text with
 * BUTTON_POSITIVE to OnConfirmListener without dismissing. create() also applies the optional
 * title, hint and prefilled unit name, and when the dialog is shown hands the unit name EditText
 * to OnEditorShowListener. The window width is 80 percent of the screen width.
 */
package com.calneria.nordarix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alvimex.book.utils.common.ToastHelper;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

/**
 * 自定义Dialog
 * <p>
 * 提供.Builder创建Dialog
 */
public class AddUnitDialog extends Dialog {

    public AddUnitDialog(@NonNull Context context) {
        // Theme 0 makes Dialog use the context's default dialog theme.
        this(context, 0);
    }

    public AddUnitDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private ImageView closeButton;
        private TextView titleView;
        private TextView confirmButton;
        private TextView cancelButton;

        //控件
        private EditText unitNameEdit;
        private EditText lessonNameEdit;

        private String message;
        private String title;
        /**
         * Read inside the dialog's show callback, so it is looked up when the dialog is shown
         * rather than in create().
         */
        private OnEditorShowListener showListener;
        /**
         * Initial unit name text, placed in the field with the cursor at its end.
         */
        private String unitName;
        private String confirmText;
        private String cancelText;
        private OnConfirmListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private String hint;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Takes the dialog so the Done handler can pass it to onConfirm. lessonNameEdit is
         * assigned after the handler is registered; this works because the handler reads it only
         * when an editor action fires, after bindViews has returned.
         */
        private void bindViews(EditTextDialog dialog, View view) {
            closeButton = (ImageView) view.findViewById(R.id.iv_close);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
            cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
            unitNameEdit = (EditText) view.findViewById(R.id.et_unit_name);
            //禁止回车换行
            unitNameEdit.setSingleLine();
            //模拟点击事件
            unitNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                    // Only IME_ACTION_DONE is handled, and only while a confirm listener is set at
                    // that moment; other actions fall through to return false.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (null != confirmListener) {
                            // 验证规则
                            Editable unitNameText = unitNameEdit.getText();
                            if (TextUtils.isEmpty(unitNameText)) {
                                new ToastHelper().makeToast("\u6a21\u5757\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01").show();
                                // Returning true consumes the action, so the system's default Done
                                // handling is skipped while a field is empty.
                                return true;
                            }
                            // Checked after the unit name, so with both fields empty only the
                            // first toast is shown.
                            Editable lessonNameText = lessonNameEdit.getText();
                            if (TextUtils.isEmpty(lessonNameText)) {
                                new ToastHelper().makeToast("\u5355\u5143\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01").show();
                                return true;
                            }
                            confirmListener.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE,
                                    unitNameText, lessonNameText);
                        }
                    }
                    // After a successful onConfirm the action is not consumed, so the system's
                    // default Done handling still runs.
                    return false;
                }
            });
            lessonNameEdit = (EditText) view.findViewById(R.id.et_lesson_name);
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
            View layout = layoutInflater.inflate(R.layout.dialog_add_unit, null);
            // 入参设置，完成设置Dialog宽度为全屏
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 通过布局对象，绑定自定义控件
            bindViews(dialog, layout);
            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            }

            //标题
            if (this.title != null && !this.title.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(this.title);
            }
            //hint
            if (this.hint != null && !this.hint.isEmpty()) {
                // The hint applies to the unit name field only.
                unitNameEdit.setHint(this.hint);
            }
            //名称
            if (this.unitName != null && !this.unitName.isEmpty()) {
                unitNameEdit.setText(this.unitName);
                // Puts the cursor after the prefilled text, e.g. a name of 6 characters gives
                // selection 6, then focuses the field.
                unitNameEdit.setSelection(this.unitName.length());
                unitNameEdit.requestFocus();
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
                            //验证规则
                            Editable unitNameText = unitNameEdit.getText();
                            // Same checks in the same order as the Done handler, so both ways to
                            // confirm behave alike.
                            if (TextUtils.isEmpty(unitNameText)) {
                                new ToastHelper().makeToast("\u6a21\u5757\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01").show();
                                return;
                            }
                            Editable lessonNameText = lessonNameEdit.getText();
                            if (TextUtils.isEmpty(lessonNameText)) {
                                new ToastHelper().makeToast("\u5355\u5143\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01").show();
                                return;
                            }
                            // The dialog stays open; dismissing it is left to the listener.
                            confirmListener.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE,
                                    unitNameText, lessonNameText);
                        }
                    });
                }
            }

            // 取消按钮
            if (cancelText != null) {
                cancelButton.setText(cancelText);
                // 如果取消按钮，存在点击事件
                if (cancelListener != null) {
                    // 设置点击事件
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Reports BUTTON_NEGATIVE and leaves the dialog open.
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            //设置对话框显示的View
            dialog.setContentView(layout);
            // The show callback is installed every time; it forwards the unit name field only if a
            // listener is set by then.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (showListener != null) {
                        showListener.onShow3(dialogInterface, unitNameEdit);
                    }
                }
            });
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // 调整dialog背景大小
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Example: a width of 1080 gives 1080 * 80 / 100 = 864.
                lp.width = DensityUtil.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }

        /**
         * Unlike the String overload, an empty resource string is stored as is.
         */
        public Builder setUnitName(int unitNameId) {
            this.unitName = (String) context.getText(unitNameId);
            return this;
        }

        public Builder setUnitName(String hint) {
            // A null or empty argument is ignored and any earlier unit name is kept.
            if (!TextUtils.isEmpty(hint)) {
                this.unitName = hint;
            }
            return this;
        }

        public Builder setHint(int hintId) {
            // The resource text is resolved now through the builder's context.
            this.hint = (String) context.getText(hintId);
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }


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
         * Stores the listener; it is read when the dialog is shown, not in create().
         */
        public Builder setOnShowListener(OnEditorShowListener listener) {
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
     * unitName and lessonState are the Editable objects returned by getText() of the unit and
     * lesson fields.
     */
    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog, int which, Editable unitName, Editable lessonState);
    }

    /**
     * Called on show with the dialog and the unit name EditText.
     */
    public interface OnEditorShowListener {
        void onShow3(DialogInterface dialogInterface, EditText editText);
    }
}
