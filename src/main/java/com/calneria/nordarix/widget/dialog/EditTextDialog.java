/*
 * Builds a single-line text entry dialog with an optional title, hint and prefilled text. It
 * reports the input through OnEditTextConfirmListener either from the confirm button or from the
 * keyboard's done action. The Builder setters store values, and create() inflates the layout and
 * calls bindViews to look up the views and wire the done action. create() then applies the stored
 * texts and button listeners. The listener receives the EditText itself rather than its text, and
 * neither button dismisses the dialog, so closing it is up to the listeners.
 */
package com.calneria.nordarix.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

public class EditTextDialog extends Dialog {

    /**
     * A theme of 0 falls back to the context's default dialog theme; the Builder passes
     * dialogEditText instead.
     */
    public EditTextDialog(@NonNull Context context) { this(context, 0); }

    public EditTextDialog(@NonNull Context context, @StyleRes int themeResId) { super(context, themeResId); }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;
        private String titleText;
        private String hintText;
        private String defaultText;
        private String confirmText;
        private String cancelText;
        private String unusedText;

        private OnEditTextConfirmListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;

        private TextView titleView;
        private TextView confirmView;
        private TextView cancelView;
        private EditText inputView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.titleText = (String) this.context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        public Builder setHint(int hint) {
            this.hintText = (String) this.context.getText(hint);
            return this;
        }

        public Builder setHint(String hint) {
            this.hintText = hint;
            return this;
        }

        public Builder setDefaultText(int defaultText) {
            this.defaultText = (String) this.context.getText(defaultText);
            return this;
        }

        /**
         * Null or empty input is ignored here, so an earlier default is kept. The resource
         * overload has no such check.
         */
        public Builder setDefaultText(String defaultText) {
            if (!TextUtils.isEmpty(defaultText)) {
                this.defaultText = defaultText;
            }
            return this;
        }

        /**
         * Set the Cancel button resource and listener to the dialog
         *
         * @param cancel The resource id of the text to display in the negative button
         */
        public Builder setCancelButton(int cancel, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) this.context.getText(cancel);
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set the Cancel button text and listener to the dialog
         */
        public Builder setCancelButton(String cancel, DialogInterface.OnClickListener listener) {
            this.cancelText = cancel;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Set the Confirm button resource and listener to the dialog
         *
         * @param confirm The resource id of the text to display in the confirm button
         */
        public Builder setConfirmButton(int confirm, OnEditTextConfirmListener listener) {
            this.confirmText = (String) this.context.getText(confirm);
            this.confirmListener = listener;
            return this;
        }

        /**
         * Set the Confirm button text and listener to the dialog
         */
        public Builder setConfirmButton(String confirm, OnEditTextConfirmListener listener) {
            this.confirmText = confirm;
            this.confirmListener = listener;
            return this;
        }

        /**
         * Runs before create() applies the stored texts. The dialog is passed in so the done
         * action can report it to the listener.
         */
        private void bindViews(EditTextDialog dialog, View layout) {
            titleView = layout.findViewById(R.id.tv_title);

            confirmView = layout.findViewById(R.id.btn_confirm);
            cancelView = layout.findViewById(R.id.btn_cancel);

            inputView = layout.findViewById(R.id.et_input);
            inputView.setSingleLine();
            // The done key reports the same BUTTON_POSITIVE as the confirm button, and it works
            // even when no confirm text was set. Returning false keeps the key's default handling,
            // such as hiding the keyboard.
            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE){
                        if (confirmListener != null) {
                            confirmListener.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE, inputView);
                        }
                    }
                    return false;
                }
            });
        }

        @SuppressLint("InflateParams")
        public EditTextDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final EditTextDialog dialog = new EditTextDialog(context, R.style.dialogEditText);
            View layout = inflater.inflate(R.layout.dialog_edittext, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(dialog, layout);

            // The title is made visible only when there is text; otherwise its visibility stays as
            // the layout sets it.
            if (titleText != null && !titleText.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleText);
            }

            if (hintText != null && !hintText.isEmpty()) {
                inputView.setHint(hintText);
            }

            // Prefilled text puts the cursor at its end: "Notes" places it at 5, so typing
            // appends.
            if (defaultText != null && !defaultText.isEmpty()) {
                inputView.setText(defaultText);
                inputView.setSelection(defaultText.length());
            }

            // The confirm listener is attached only when confirm text is set. With no text the
            // button keeps its layout label, and only the done key reports.
            if (confirmText != null) {
                confirmView.setText(confirmText);
                if (confirmListener != null) {
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            confirmListener.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE, inputView);
                        }
                    });
                }
            }

            // Cancel gets BUTTON_NEGATIVE and is likewise attached only when cancel text is set.
            // It does not dismiss the dialog by itself.
            if (cancelText != null) {
                cancelView.setText(cancelText);
                if (cancelListener != null) {
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is 72% of the screen: a 720 px screen gives 518 px after integer
                // division.
                lp.width = DensityUtil.getScreenWidth() * 72 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }
    }

    /**
     * which is always BUTTON_POSITIVE from this class. etInput is the live field, so read its text
     * when the callback runs.
     */
    public interface OnEditTextConfirmListener {
        void onConfirm(DialogInterface dialog, int which, EditText etInput);
    }
}
