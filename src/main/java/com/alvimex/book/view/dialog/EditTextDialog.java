/*
 * Builds a single-line text input dialog. The Builder stores a title, a hint, initial text, button
 * texts and listeners. build() inflates the layout, wires confirm to both the button and the
 * keyboard's Done key, and sizes the window to 72% of screen width. When shown, the dialog focuses
 * the field and asks for the soft keyboard. The confirm listener gets the EditText itself without
 * any validation, and nothing here dismisses the dialog. This class is also the return type of the
 * other builders in this package, which use the same theme.
 */
package com.alvimex.book.view.dialog;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alvimex.book.utils.common.ScreenUtils;

import com.alvimex.book.R;

public class EditTextDialog extends Dialog {

	public EditTextDialog(@NonNull Context context) {
		this(context, 0);
	}

	public EditTextDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Receives the live EditText rather than its text, so the caller reads or changes the field
	 * itself.
	 */
	public interface EditTextConfirmListener {
		void onConfirm(DialogInterface dialog, int which, EditText editText);
	}

	public static class Builder {

		private TextView titleView;
		private TextView confirmButton;
		private TextView cancelButton;

		private String titleText;
		private String messageText;

		private String cancelText;
		private DialogInterface.OnClickListener cancelListener;

		private EditText inputField;
		private String hintText;
		private String initialText;

		private EditTextConfirmListener confirmListener;
		private String confirmText;

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Single-line mode makes Enter raise an editor action instead of inserting a newline.
		 */
		private void bindViews(final EditTextDialog dialog, View view) {
			titleView = view.findViewById(R.id.tv_title);
			confirmButton = view.findViewById(R.id.btn_confirm);
			cancelButton = view.findViewById(R.id.btn_cancel);

			inputField = view.findViewById(R.id.et_input);
			inputField.setSingleLine();
			inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// The listener is read at key time. Returning false lets the default Done
					// handling run after the callback.
					if (EditorInfo.IME_ACTION_DONE == actionId && confirmListener != null) {
						confirmListener.onConfirm(dialog, Dialog.BUTTON_POSITIVE, inputField);
					}
					return false;
				}
			});
		}

		public EditTextDialog build() {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			EditTextDialog dialog = new EditTextDialog(context, R.style.textbook_dialogEditText);
			View layout = layoutInflater.inflate(R.layout.textbook_dialog_edittext, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			bindViews(dialog, layout);

			// A null or empty title leaves the title view as the layout declares it.
			if (titleText != null && !titleText.isEmpty()) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(titleText);
			}

			if (hintText != null && !hintText.isEmpty()) {
				inputField.setHint(hintText);
			}

			// Initial text puts the cursor after its last character; e.g. "abc" gives selection 3.
			if (initialText != null && !initialText.isEmpty()) {
				inputField.setText(initialText);
				inputField.setSelection(initialText.length());
			}

			if (confirmText != null) {
				confirmButton.setText(confirmText);
				// The button gets a handler only when both the confirm text and the listener were
				// set before build().
				if (confirmListener != null) {
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmListener.onConfirm(dialog, Dialog.BUTTON_POSITIVE, inputField);
						}
					});
				}
			}

			// The cancel listener gets BUTTON_NEGATIVE and this dialog; dismissing is left to it.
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

			dialog.setContentView(layout);

			// Focus and the keyboard are requested in onShow because the field can take input only
			// once the dialog window is showing. SHOW_IMPLICIT is a request that the system may
			// decline, and a null InputMethodManager skips it.
			dialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					inputField.requestFocus();
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			});

			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams lp = window.getAttributes();
				// The integer arithmetic truncates: a 1080 px screen gives 1080*72/100 = 77760/100
				// = 777 px.
				lp.width = ScreenUtils.getScreenWidth() * 72 / 100;
				dialog.getWindow().setAttributes(lp);
			}
			return dialog;
		}

		/**
		 * The cast succeeds only for an unstyled string resource, and this overload always
		 * overwrites the initial text.
		 */
		public Builder setText(int text) {
			this.initialText = (String) context.getText(text);
			return this;
		}

		/**
		 * A null or empty text is ignored and any earlier value is kept.
		 */
		public Builder setText(String text) {
			if (!TextUtils.isEmpty(text)) {
				this.initialText = text;
			}
			return this;
		}

		public Builder setHint(int hint) {
			this.hintText = (String) context.getText(hint);
			return this;
		}

		public Builder setHint(String hint) {
			this.hintText = hint;
			return this;
		}

		public Builder setTitle(int title) {
			this.titleText = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.titleText = title;
			return this;
		}

		public Builder setPositiveButton(int text, EditTextConfirmListener listener) {
			this.confirmText = (String) context.getText(text);
			this.confirmListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, EditTextConfirmListener listener) {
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
	}
}
