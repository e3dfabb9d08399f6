/*
 * Builds a single-line text-input dialog with an optional title, hint, prefilled text, close icon
 * and confirm and cancel buttons. The Builder collects strings and listeners through chained
 * setters. Then create() inflates the layout, looks up its views in initView, applies only the
 * values that were set, and wires the listeners. The looked-up views are kept in Builder fields,
 * so each create() call repoints them at its own layout. The confirm callback is reached both from
 * the confirm button and from the keyboard's Done action, and both hand the listener the EditText
 * so it can read what was typed.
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

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.nordarix.R;

/**
 * Adds nothing to Dialog beyond its constructors; the nested Builder and the two listener
 * interfaces carry the behavior.
 */
public class EditTitleDialog extends Dialog {


    public EditTitleDialog(Context context) {
        // A theme id of 0 makes Dialog fall back to the default dialog theme of the context.
        this(context, 0);
    }

    public EditTitleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {


        private final Context context;
        private String titleText;
        private String msg;
        private String positiveButtonText;
        private String negativeButtonText;
        private String editTextHint;
        private String editText;
        /**
         * View references start null, are filled by initView during create(), and are read later
         * by the click, editor and show callbacks, so a second create() on the same Builder points
         * them at the newest layout.
         */
        private TextView tv_title;
        private ImageView iv_close;
        private EditText et_input;
        /**
         * Uses PositiveListener rather than DialogInterface.OnClickListener so the callback also
         * receives the input field.
         */
        private PositiveListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private TextView positiveButton;
        private TextView negativeButton;
        private EditTitleDialog.OnShowListener onShowListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the dialog title from resource
         */
        public EditTitleDialog.Builder setTitleText(int title) {
            this.titleText = (String) context.getText(title);
            return this;
        }

        /**
         * Set the dialog title from String
         */
        public EditTitleDialog.Builder setTitleText(String title) {
            this.titleText = title;
            return this;
        }

        /**
         * Set the dialog hint from resource
         */
        public EditTitleDialog.Builder setEditTextHint(int editTextHint) {
            this.editTextHint = (String) context.getText(editTextHint);
            return this;
        }

        /**
         * Set the dialog hint from String
         */
        public EditTitleDialog.Builder setEditTextHint(String editTextHint) {
            this.editTextHint = editTextHint;
            return this;
        }

        /**
         * Set the initial input text from resource
         */
        public EditTitleDialog.Builder setEditText(int editText) {
            this.editText = (String) context.getText(editText);
            return this;
        }


        /**
         * Null or empty text is ignored and leaves any earlier value in place, whereas the
         * resource overload always overwrites.
         */
        public EditTitleDialog.Builder setEditText(String editText) {
            if (!TextUtils.isEmpty(editText)) {
                this.editText = editText;
            }
            return this;
        }

        public EditTitleDialog.Builder setPositiveButton(int positiveButtonText, final PositiveListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public EditTitleDialog.Builder setPositiveButton(String positiveButtonText, final PositiveListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public EditTitleDialog.Builder setNegativeButton(int negativeButtonText, final DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public EditTitleDialog.Builder setNegativeButton(String negativeButtonText, final DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public EditTitleDialog.Builder setOnShowListener(final EditTitleDialog.OnShowListener onShowListener) {
            this.onShowListener = onShowListener;
            return this;
        }

        /**
         * Order matters here: initView must run before tv_title, et_input or the buttons are
         * touched below, because until then those fields are null or still point at an earlier
         * layout.
         */
        public EditTextDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final EditTextDialog dialog = new EditTextDialog(context, R.style.dialogEditText);
            // Inflating with a null parent drops the root's XML layout params, so the next line
            // supplies full width and wrap-content height explicitly.
            View layout = inflater.inflate(R.layout.dialog_edit_book_title, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            initView(dialog, layout);

            if (iv_close != null) {
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // The title is made visible only here; with a null or empty title it keeps whatever
            // visibility the layout gives it.
            if ((titleText != null && !titleText.isEmpty())) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(titleText);
            }

            if ((editTextHint != null && !editTextHint.isEmpty())) {
                et_input.setHint(editTextHint);
            }

            if ((editText != null && !editText.isEmpty())) {
                et_input.setText(editText);
                // Puts the cursor after the prefilled text, e.g. "Notes" places it at index 5, so
                // typing appends rather than inserting at the start.
                et_input.setSelection(editText.length());
                et_input.requestFocus();
            }

            // set the confirm button
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);

                // A click handler is attached only when a listener is set; confirming never
                // dismisses the dialog by itself, so the listener receives the dialog in order to
                // close it.
                if (positiveButtonClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveButtonClickListener.onClickConfirm(dialog, DialogInterface.BUTTON_POSITIVE, et_input);
                        }
                    });
                }
            }

            // set the cancel button
            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                // Cancel does not dismiss here either and relies on its listener, while the close
                // icon above dismisses directly.
                if (negativeButtonClickListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            dialog.setContentView(layout);

            // The platform listener only receives the dialog, so this wrapper adds the input
            // field; the Builder field is read at show time, so a setOnShowListener call made
            // after create() still takes effect.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (onShowListener != null) {
                        onShowListener.onShow(dialog, et_input);
                    }
                }
            });

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // Integer math keeps 72 percent of screen width: a 1080-pixel screen gives 1080*72
                // = 77760, divided by 100 is 777.
                params.width = DensityUtil.getScreenWidth()*72/100;
                dialog.getWindow().setAttributes(params);
            }
            return dialog;
        }

        private void initView(final EditTextDialog dialog, View layout) {
            iv_close = layout.findViewById(R.id.iv_close);
            tv_title = layout.findViewById(R.id.tv_title);
            positiveButton = layout.findViewById(R.id.btn_confirm);
            negativeButton = layout.findViewById(R.id.btn_cancel);
            et_input = layout.findViewById(R.id.et_input);
            // Single-line mode keeps line breaks out of the entered text.
            et_input.setSingleLine();

            et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action confirms, calling the same listener as the confirm
                    // button with BUTTON_POSITIVE; other actions are ignored.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClickConfirm(dialog, DialogInterface.BUTTON_POSITIVE, et_input);
                        }
                    }
                    // Returning false leaves the event unconsumed, so the TextView's default
                    // handling for the action still runs.
                    return false;
                }
            });
        }
    }

    /**
     * Confirm callback; the EditText is passed so the caller can read or validate the typed text.
     */
    public interface PositiveListener {
        void onClickConfirm(DialogInterface dialog, int which, EditText editText);
    }

    /**
     * Distinct from DialogInterface.OnShowListener, which the Builder wraps so that this one is
     * called with the input field added.
     */
    public interface OnShowListener {
        /**
         * This method will be invoked when the dialog is shown.
         *
         * @param dialog the dialog that was shown will be passed into the
         *               method
         */
        void onShow(DialogInterface dialog, EditText editText);
    }
}
