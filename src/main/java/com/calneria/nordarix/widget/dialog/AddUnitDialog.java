/*
 * Builds the add-unit dialog from dialog_add_unit, which holds a unit-name field, a lesson-name
 * field, a title, confirm and cancel buttons and a close icon. The Builder gathers texts and
 * listeners, and create() inflates the layout, binds views in initView, fills the fields and wires
 * the handlers. It returns an EditTextDialog at 80% of the screen width. Confirming by button or
 * by the keyboard's done action runs the same check: both fields must be non-empty, otherwise a
 * toast appears and no callback runs. Only then does PositiveListener.onClickConfirm receive the
 * dialog, BUTTON_POSITIVE and both Editables.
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

import com.alvimex.book.utils.common.ToastUtils;
import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

/**
 * add unit dialog
 */
public class AddUnitDialog extends Dialog {

    /**
     * Theme 0 makes Dialog use the context's default dialog theme.
     */
    public AddUnitDialog(Context context) {
        this(context, 0);
    }

    public AddUnitDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String titleText, editTextHint, editText, positiveButtonText, negativeButtonText, msg;
        private PositiveListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private TextView tv_title, positiveButton, negativeButton;
        private EditText et_unit_name, et_lesson_name;
        private OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(int titleText) {
            // The resource text is cast to String, so resources passed to the int overloads must
            // be plain text without styling.
            this.titleText = (String) context.getText(titleText);
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setEditTextHint(int editTextHint) {
            this.editTextHint = (String) context.getText(editTextHint);
            return this;
        }

        public Builder setEditTextHint(String editTextHint) {
            this.editTextHint = editTextHint;
            return this;
        }

        /**
         * Unlike the String overload, this overload always overwrites the stored text.
         */
        public Builder setEditText(int editText) {
            this.editText = (String) context.getText(editText);
            return this;
        }

        public Builder setEditText(String editText) {
            // Null or empty input is ignored, so a text set earlier is kept rather than cleared.
            if (!TextUtils.isEmpty(editText)) this.editText = editText;
            return this;
        }

        public Builder setPositiveButton(int buttonText, PositiveListener listener) {
            this.positiveButtonText = (String) context.getText(buttonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String buttonText, PositiveListener listener) {
            this.positiveButtonText = buttonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setOnShowListener(OnShowListener listener) {
            this.onShowListener = listener;
            return this;
        }

        private ImageView iv_close;

        public EditTextDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instance dialog
            final EditTextDialog dialog = new EditTextDialog(context, R.style.dialogEditText);
            // dialog layout
            View layout = layoutInflater.inflate(R.layout.dialog_add_unit, null);
            // set content in dialog
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // initialize layout
            initView(dialog, layout);
            // set close listener
            if (iv_close != null)
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            // The title is shown only for non-empty text; otherwise it keeps the layout's
            // visibility.
            if (titleText != null && !titleText.isEmpty()) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(titleText);
            }
            if (editTextHint != null && !editTextHint.isEmpty()) {
                et_unit_name.setHint(editTextHint);
            }
            // Prefilled text puts the cursor after the last character, e.g. "Unit 1" gives
            // selection 6. The field also takes focus, so editing continues at the end.
            if (editText != null && !editText.isEmpty()) {
                et_unit_name.setText(editText);
                et_unit_name.setSelection(editText.length());
                et_unit_name.requestFocus();
            }
            // The confirm button gets a handler only when both its text and its listener are set
            // at create() time. The handler reads the fields when tapped.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Editable unitName = et_unit_name.getText();
                            // Validation stops at the first empty field, checking the unit name
                            // before the lesson name. A failure shows a toast and returns, leaving
                            // the dialog open without calling the listener.
                            if (TextUtils.isEmpty(unitName)) {
                                new ToastUtils().toast("模块名称不能为空！").show();
                                return;
                            }
                            Editable lessonName = et_lesson_name.getText();
                            if (TextUtils.isEmpty(lessonName)) {
                                new ToastUtils().toast("单元名称不能为空！").show();
                                return;
                            }
                            // The dialog is not dismissed here; closing it after a valid confirm
                            // is left to the listener.
                            positiveButtonClickListener.onClickConfirm(dialog, DialogInterface.BUTTON_POSITIVE, unitName, lessonName);
                        }
                    });
                }
            }
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel forwards the dialog and BUTTON_NEGATIVE and likewise leaves
                            // dismissal to the listener.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            dialog.setContentView(layout);
            // A show handler is always installed, and it forwards to the builder's own
            // OnShowListener together with the unit-name field. It reads onShowListener at show
            // time, so a listener set after create() is still used.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    if (onShowListener != null)
                        onShowListener.onShow(dialogInterface, et_unit_name);
                }
            });
            // set the layout parameters to the content of the dialog
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // The window width is 80% of the screen width by integer math, e.g. 1080 * 80 /
                // 100 = 864 px.
                params.width = DensityUtil.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(params);
            }
            return dialog;
        }

        // initialize all views
        private void initView(final EditTextDialog dialog, View dialogView) {
            iv_close = dialogView.findViewById(R.id.iv_close);
            tv_title = dialogView.findViewById(R.id.tv_title);
            positiveButton = dialogView.findViewById(R.id.btn_confirm);
            negativeButton = dialogView.findViewById(R.id.btn_cancel);
            et_unit_name = dialogView.findViewById(R.id.et_unit_name);
            // Single-line mode keeps this field on one line, so the keyboard's done action below
            // applies to it.
            et_unit_name.setSingleLine();
            et_unit_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The done action repeats the confirm button's checks. Unlike the button, it
                    // needs only the listener to be set when the action happens, not positive
                    // button text at create() time.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (positiveButtonClickListener != null) {
                            Editable unitName = et_unit_name.getText();
                            if (TextUtils.isEmpty(unitName)) {
                                new ToastUtils().toast("模块名称不能为空！").show();
                                // Returning true consumes the action after a failed check. After a
                                // successful confirm, or for any other action id, false lets the
                                // editor's default handling run.
                                return true;
                            }
                            Editable lessonName = et_lesson_name.getText();
                            if (TextUtils.isEmpty(lessonName)) {
                                new ToastUtils().toast("单元名称不能为空！").show();
                                return true;
                            }
                            positiveButtonClickListener.onClickConfirm(dialog, DialogInterface.BUTTON_POSITIVE, unitName, lessonName);
                        }
                    }
                    return false;
                }
            });
            // This field is assigned after the listener is registered. That order works because
            // the listener reads et_lesson_name only when an action arrives, which is after
            // initView has returned.
            et_lesson_name = dialogView.findViewById(R.id.et_lesson_name);
        }
    }

    public interface PositiveListener {
        void onClickConfirm(DialogInterface dialog, int which, Editable unitName, Editable lessonName);
    }

    /**
     * This show callback also receives the unit-name field, so the caller can work with it once
     * the dialog is visible.
     */
    public interface OnShowListener {
        void onShow(DialogInterface dialogInterface, EditText editText);
    }
}
