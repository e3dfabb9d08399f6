/*
 * Builds a dialog with a single text field for editing a title, plus an optional title, close icon
 * and confirm/cancel buttons, and raises the keyboard once the dialog is shown. The Builder
 * collects strings and listeners. build() inflates textbook_dialog_edit_book_title, binds views
 * through bindViews(), fills the field and wires clicks. Both button listeners receive the dialog
 * and decide for themselves whether to dismiss it, and the confirm listener gets the EditText
 * itself so it can read the current input. After the dialog appears, the optional show listener is
 * called at once, while focus and the soft keyboard are requested 100 ms later.
 */
package com.alvimex.book.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alvimex.book.R;
import com.alvimex.book.utils.common.ScreenUtils;

public class EditTitleDialog extends Dialog {
    public EditTitleDialog(@NonNull Context context) {
        // Theme 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public EditTitleDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private TextView titleView;
        private ImageView closeView;
        private TextView confirmView;
        private TextView cancelView;
        private EditText inputField;
        private String title;
        private String cancelText;
        private String confirmText;
        private String text;
        private String hint;
        private String subtitle;
        private DialogInterface.OnClickListener cancelListener;
        private EditTitleDialog.OnEditConfirmListener confirmListener;
        private OnShowEditListener showListener;

        public Builder(Context context) {
            this.context = context;
        }

        public EditTitleDialog.Builder setText(int textId) {
            // Unlike the String overload, this stores the resource text without an emptiness
            // check.
            this.text = (String)this.context.getText(textId);
            return this;
        }

        public EditTitleDialog.Builder setText(String text) {
            // A null or empty string is ignored, so an earlier value stays: setText("Draft")
            // followed by setText("") still prefills "Draft".
            if (!TextUtils.isEmpty(text)) {
                this.text = text;
            }
            return this;
        }

        public EditTitleDialog.Builder setHint(int hintId) {
            this.hint = (String)this.context.getText(hintId);
            return this;
        }


        public EditTitleDialog.Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }


        public EditTitleDialog.Builder setCancelButton(int cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = (String)this.context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        public EditTitleDialog.Builder setCancelButton(String cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        /**
         * The listener gets the dialog and the EditText each time the dialog is shown.
         */
        public EditTitleDialog.Builder setOnShowEditListener(OnShowEditListener listener) {
            this.showListener = listener;
            return this;
        }

        public EditTitleDialog.Builder setConfirmButton(int confirmText, EditTitleDialog.OnEditConfirmListener listener) {
            this.confirmText = (String)this.context.getText(confirmText);
            this.confirmListener = listener;
            return this;
        }

        public EditTitleDialog.Builder setConfirmButton(String confirmText, EditTitleDialog.OnEditConfirmListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }

        private void bindViews(EditTitleDialog dialog, View view) {
            this.closeView = view.findViewById(R.id.iv_close);
            this.titleView = view.findViewById(R.id.tv_title);

            this.confirmView = view.findViewById(R.id.btn_confirm);
            this.cancelView = view.findViewById(R.id.btn_cancel);
            this.inputField = view.findViewById(R.id.et_input);
            this.inputField.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // When the field is emptied and a hint was configured, the hint is applied
                    // again; with no hint nothing changes.
                    if (TextUtils.isEmpty(s) && !TextUtils.isEmpty(EditTitleDialog.Builder.this.hint)) {
                        EditTitleDialog.Builder.this.inputField.setHint(EditTitleDialog.Builder.this.hint);
                    }

                }
            });
            this.inputField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning false leaves every editor action, such as Done, to the field's
                    // default handling.
                    return false;
                }
            });
        }

        public EditTitleDialog build() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            EditTitleDialog dialog = new EditTitleDialog(this.context, R.style.textbook_dialogEditText);
            // Inflated without a parent, so the root's XML layout params are not applied. The
            // params passed below are used instead.
            View layout = inflater.inflate(R.layout.textbook_dialog_edit_book_title, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.bindViews(dialog, layout);
            // The close listener is attached only when the layout has an iv_close view.
            if (null != this.closeView) {
                this.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            // Without a title the view keeps the visibility set in the layout.
            if (this.title != null && !this.title.isEmpty()) {
                this.titleView.setVisibility(View.VISIBLE);
                this.titleView.setText(this.title);
            }
            if (this.hint != null && !this.hint.isEmpty()) {
                this.inputField.setHint(this.hint);
            }

            if (this.text != null && !this.text.isEmpty()) {
                this.inputField.setText(this.text);
                // Puts the cursor after the last character, e.g. at position 5 for "Notes", so
                // typing appends to the prefilled text.
                this.inputField.setSelection(this.text.length());
                this.inputField.requestFocus();
            }


            if (null != this.confirmText) {
                this.confirmView.setText(this.confirmText);
                // A listener is attached only when confirm text was set as well; the same holds
                // for cancel below.
                if (null != this.confirmListener) {
                    this.confirmView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is not dismissed here, so the listener decides whether to
                            // close it and reads the field's current text.
                            EditTitleDialog.Builder.this.confirmListener.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE, EditTitleDialog.Builder.this.inputField);
                        }
                    });
                }
            }

            if (null != this.cancelText) {
                this.cancelView.setText(this.cancelText);
                if (null != this.cancelListener) {
                    this.cancelView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // As with confirm, dismissing is left to the listener.
                            EditTitleDialog.Builder.this.cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            dialog.setContentView(layout);
            // showSoftInput needs the field in a visible, focused window, so the request waits for
            // onShow plus a further 100 ms post.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    EditTitleDialog.Builder.this.inputField.postDelayed(new Runnable() {
                        public void run() {
                            EditTitleDialog.Builder.this.inputField.requestFocus();
                            InputMethodManager imm = (InputMethodManager)EditTitleDialog.Builder.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (null != imm) {
                                imm.showSoftInput(EditTitleDialog.Builder.this.inputField, InputMethodManager.SHOW_IMPLICIT);
                            }

                        }
                    }, 100L);
                    // This runs before the delayed focus request, so the listener sees the field
                    // before the keyboard is asked for.
                    if (null != EditTitleDialog.Builder.this.showListener) {
                        EditTitleDialog.Builder.this.showListener.onShow2(dialog, EditTitleDialog.Builder.this.inputField);
                    }

                }
            });
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // 80% of the screen width, e.g. 720 px gives 576 px.
                lp.width = ScreenUtils.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }

            return dialog;
        }
        public EditTitleDialog.Builder setTitle(int titleId) {
            this.title = (String)this.context.getText(titleId);
            return this;
        }

        public EditTitleDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * which is BUTTON_POSITIVE when called from the confirm button.
     */
    public interface OnEditConfirmListener {
        void onConfirm(DialogInterface dialog, int which, EditText etText);
    }

    /**
     * onShow2 is called from the dialog's OnShowListener each time the dialog is shown.
     */
    public interface OnShowEditListener {
        void onShow2(DialogInterface dialog, EditText etText);
    }
}
