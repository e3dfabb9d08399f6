/*
 * Builds a centred dialog from the add-page layout. The Builder stores a title, button texts and
 * listeners through chained setters. build() then inflates the layout, binds its views, applies
 * only the values that were set, and sizes the window to 80% of screen width. build() returns an
 * EditTextDialog with the edit-text dialog theme, so the AddPageDialog constructors are not used
 * on that path. The setters must be called before build(), because build() reads the fields only
 * once.
 */
package com.alvimex.book.view.dialog;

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

import com.alvimex.book.utils.common.ScreenUtils;

import com.alvimex.book.R;

public class AddPageDialog extends Dialog {

    public AddPageDialog(@NonNull Context context) {
        this(context, 0);
    }

    public AddPageDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Its callback shape matches the unit dialog's: the dialog, so the caller can dismiss it, a
     * button code, and two Editable values.
     */
    public interface AddPageConfirmListener {
        void onConfirm(DialogInterface dialog, int which, Editable unitName, Editable lessonName);
    }

    public static class Builder {

        private ImageView closeButton;
        private CardView cardView;
        private TextView titleView;
        private TextView confirmButton;
        private TextView cancelButton;

        private String titleText;
        private String messageText;

        private String cancelText;
        private DialogInterface.OnShowListener showListener;
        private DialogInterface.OnClickListener cancelListener;

        private AddPageConfirmListener confirmListener;
        private String confirmText;

        private final Context context;

        /**
         * The context supplies the layout inflater, the string resources and the dialog's window,
         * so it must be able to host a dialog window, such as an Activity.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Finds each view by id in the inflated layout. An id missing from the layout leaves its
         * field null, and build() allows that only for the close button.
         */
        private void bindViews(View view) {
            closeButton = view.findViewById(R.id.iv_close);
            titleView = view.findViewById(R.id.tv_title);
            confirmButton = view.findViewById(R.id.btn_confirm);
            cancelButton = view.findViewById(R.id.btn_cancel);
            cardView = view.findViewById(R.id.cardView);
        }

        /**
         * Each call inflates a fresh layout and rebinds the Builder's view fields. One Builder can
         * therefore produce several dialogs, but its view fields always point at the most recent
         * one.
         */
        public EditTextDialog build() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            EditTextDialog dialog = new EditTextDialog(context, R.style.textbook_dialogEditText);
            View layout = layoutInflater.inflate(R.layout.textbook_dialog_add_page, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Binding must follow inflation. The null check below covers layouts that have no
            // close icon.
            bindViews(layout);

            if (closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // The title view is made visible only for a non-empty title. A null or empty title
            // leaves the view as the layout declares it.
            if (titleText != null && !titleText.isEmpty()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(titleText);
            }

            // Without confirm text, the button keeps its layout text and gets no click handler,
            // even if a listener was set.
            if (confirmText != null) {
                confirmButton.setText(confirmText);
                if (confirmListener != null) {
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }

            // When wired, the cancel button reports BUTTON_NEGATIVE with this dialog and does not
            // dismiss it, so the listener must dismiss the dialog if needed.
            if (cancelText != null) {
                cancelButton.setText(cancelText);
                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
                        }
                    });
                }
            }

            // The stored OnShowListener is attached as is; with none set, the dialog has no show
            // listener from this Builder.
            if (showListener != null) {
                dialog.setOnShowListener(showListener);
            }

            dialog.setContentView(layout);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // The multiplication happens before the integer division, e.g. a 1080 px screen
                // gives 1080*80/100 = 864 px. The height is left to the theme.
                lp.width = ScreenUtils.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }


        /**
         * getText returns a CharSequence, and the cast succeeds only for a plain, unstyled string
         * resource.
         */
        public Builder setTitle(int title) {
            this.titleText = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.titleText = title;
            return this;
        }

        /**
         * The text and the listener are stored together, so a later call replaces both.
         */
        public Builder setPositiveButton(int text, AddPageConfirmListener listener) {
            this.confirmText = (String) context.getText(text);
            this.confirmListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, AddPageConfirmListener listener) {
            this.confirmText = text;
            this.confirmListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) context.getText(text);
            this.cancelListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.cancelText = text;
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnShowListener(DialogInterface.OnShowListener onShowListener) {
            this.showListener = onShowListener;
            return this;
        }

    }
}
