/*
 * Builds a single-line text-input dialog with an optional title, hint, prefilled text, confirm and
 * cancel buttons, using a fluent builder whose setters only record values until create() is
 * called. create() inflates the layout and calls bindViews to find the views and attach the
 * keyboard Done handler. It then applies each recorded value, wires the buttons and the show
 * callback, and sizes the window. Confirm and cancel clicks go only to the caller's listeners and
 * do not dismiss the dialog; the close icon is the one control that dismisses directly. The
 * handlers read the listener fields when the event fires, so a setter called after create() still
 * affects a dialog already built.
 */
package com.calneria.nordarix.widget.dialog;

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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

public class EditBookTitleDialog extends Dialog {

    public EditBookTitleDialog(@NonNull Context context) {
        this(context, 0);
    }

    public EditBookTitleDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Called when the dialog appears, with the dialog and the input field built by create().
     */
    public interface OnDialogShowCallback {
        void onShow(DialogInterface dialog, EditText inputView);
    }

    /**
     * Called from both the confirm button and the keyboard Done action, always with
     * BUTTON_POSITIVE as which; the caller reads the typed text from the input field.
     */
    public interface OnEditConfirmListener {
        void onConfirm(DialogInterface dialog, int which, EditText inputView);
    }

    public static class EditBookTitleBuilder {
        private final Context context;
        /**
         * Filled by bindViews during create() and null before the first create() call.
         */
        private TextView titleView, confirmView, cancelView;
        private ImageView closeButton;
        private EditText inputView;
        private String titleText, inputText, hintText;
        private String confirmText, cancelText, extraText;
        private OnEditConfirmListener confirmListener;
        private DialogInterface.OnClickListener cancelListener;
        private OnDialogShowCallback showListener;

        public EditBookTitleBuilder(Context context) {
            this.context = context;
        }

        /**
         * Stores the found views in the builder fields that create() uses, and makes the input
         * single-line so a Done action reaches the editor-action handler below.
         */
        private void bindViews(final EditTextDialog dialog, View layout) {
            closeButton = layout.findViewById(R.id.iv_close);
            titleView = layout.findViewById(R.id.tv_title);
            inputView = layout.findViewById(R.id.et_input);
            confirmView = layout.findViewById(R.id.btn_confirm);
            cancelView = layout.findViewById(R.id.btn_cancel);

            // 只能单行输入
            inputView.setSingleLine();
            inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done invokes confirm whenever a listener exists, even if no confirm text was
                    // set and the button therefore has no click handler. Both branches return
                    // false, so the event is left unconsumed and the editor's default handling
                    // still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE && confirmListener != null) {
                        confirmListener.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE, inputView);
                        return false;
                    }
                    return false;
                }
            });
        }

        /**
         * Each call inflates a fresh layout and points the builder's view fields at the new views.
         */
        public EditTextDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final EditTextDialog dialog = new EditTextDialog(context, R.style.dialogEditText);
            View layout = inflater.inflate(R.layout.dialog_edit_book_title, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(dialog, layout);

            // The close icon is optional in the layout; when it exists it dismisses without
            // calling any listener.
            if (null != closeButton) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // set the dialog title
            if (titleText != null && !titleText.isEmpty()) {
                // The title view is made visible only here, so a null or empty title leaves it
                // with the layout's own visibility.
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleText);
            }

            // set the hint
            if (hintText != null && !hintText.isEmpty()) {
                // A null or empty hint keeps the layout's hint.
                inputView.setHint(hintText);
            }

            // set input text
            if (inputText != null && !inputText.isEmpty()) {
                // Puts the cursor at the end of the prefilled text: for "Notes" len is 5, so
                // typing continues after the last character. Focus is requested only when there is
                // prefilled text.
                final int len = inputText.length();
                inputView.setText(inputText);
                inputView.setSelection(len);
                inputView.requestFocus();
            }

            // set the confirm button
            if (confirmText != null) {
                // A null confirm text skips both the text and the click handler, even if a
                // listener was given; an empty string still counts as set.
                confirmView.setText(confirmText);
                if (confirmListener != null) {
                    confirmView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmListener.onConfirm(dialog, DialogInterface.BUTTON_POSITIVE, inputView);
                        }
                    });
                }
            }

            // set the cancel button
            if (cancelText != null) {
                // Same rule as confirm: a null cancel text means no handler. A click reports
                // BUTTON_NEGATIVE and leaves dismissal to the listener.
                cancelView.setText(cancelText);
                if (cancelListener != null) {
                    cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            dialog.setContentView(layout);
            // showListener is read when the dialog appears, so it may be set after create(); the
            // dialog passed on is the one the framework reports.
            dialog.setOnShowListener(new OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (showListener != null) {
                        showListener.onShow(dialog, inputView);
                    }
                }
            });

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Width is 72% of the screen width in integer arithmetic: for a width of 1080, 72
                // * 1080 = 77760, and dividing by 100 gives 777.
                lp.width = 72 * DensityUtil.getScreenWidth() / 100; // 宽度
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }

        /**
         * Resolves the resource at call time and stores the result as a String.
         */
        public EditBookTitleBuilder setInputText(int inputText) {
            this.inputText = (String) context.getText(inputText);
            return this;
        }

        /**
         * Null or empty input is ignored and any earlier value is kept, so unlike setHint and
         * setTitle this setter cannot clear the field.
         */
        public EditBookTitleBuilder setInputText(String inputText) {
            if (!TextUtils.isEmpty(inputText))
                this.inputText = inputText;
            return this;
        }

        public EditBookTitleBuilder setHint(int hintText) {
            this.hintText = (String) context.getText(hintText);
            return this;
        }

        public EditBookTitleBuilder setHint(String hintText) {
            this.hintText = hintText;
            return this;
        }

        public EditBookTitleBuilder setNegativeButton(int cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        public EditBookTitleBuilder setNegativeButton(String cancelText, DialogInterface.OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        public EditBookTitleBuilder setOnShowListener(OnDialogShowCallback showListener) {
            this.showListener = showListener;
            return this;
        }

        public EditBookTitleBuilder setPositiveButton(int confirmText, OnEditConfirmListener listener) {
            this.confirmText = (String) context.getText(confirmText);
            this.confirmListener = listener;
            return this;
        }

        public EditBookTitleBuilder setPositiveButton(String confirmText, OnEditConfirmListener listener) {
            this.confirmText = confirmText;
            this.confirmListener = listener;
            return this;
        }


        public EditBookTitleBuilder setTitle(int title) {
            this.titleText = (String) context.getText(title);
            return this;
        }

        public EditBookTitleBuilder setTitle(String title) {
            this.titleText = title;
            return this;
        }
    }
}
