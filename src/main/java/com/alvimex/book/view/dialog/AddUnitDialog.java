/*
 * Builds a two-field input dialog. Its confirm action, from either the confirm button or the Done
 * key on the first field, checks that both fields are non-empty and then passes both Editables to
 * the caller. The Builder collects a title, a hint, prefilled first-field text, button texts and
 * listeners. build() inflates the layout, binds and wires the views, and sizes the window to 80%
 * of screen width. Neither confirm nor cancel dismisses the dialog; each listener receives the
 * dialog so it can do that. A show listener gets the first field once the dialog appears.
 */
package com.alvimex.book.view.dialog;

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
import com.alvimex.book.utils.common.ScreenUtils;

import com.alvimex.book.R;

public class AddUnitDialog extends Dialog {
	public AddUnitDialog(@NonNull Context context) {
		this(context, 0);
	}

	public AddUnitDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Called only after both fields pass the non-empty check, always with BUTTON_POSITIVE as the
	 * button code.
	 */
	public interface AddUnitConfirmListener {
		void onConfirm(DialogInterface dialog, int which, Editable unitName, Editable lessonName);
	}

	/**
	 * Receives the dialog and the first input field once the dialog is shown.
	 */
	public interface EditTextShowListener {
		void onEditTextShow(DialogInterface dialog, EditText editText);
	}

	public static class Builder {

		private ImageView closeButton;
		private TextView titleView;
		private TextView confirmButton;
		private TextView cancelButton;

		private String titleText;
		private String messageText;

		private String cancelText;
		private DialogInterface.OnClickListener cancelListener;

		private EditTextShowListener showListener;
		private EditText unitNameInput;
		private EditText lessonNameInput;
		private String hintText;
		private String unitNameText;

		private AddUnitConfirmListener confirmListener;
		private String confirmText;

		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The editor listener refers to lessonNameInput, which is assigned only at the end of this
		 * method. This works because the listener runs later, on a key action, by which time both
		 * fields are bound.
		 */
		private void bindViews(final EditTextDialog dialog, View view) {
			closeButton = view.findViewById(R.id.iv_close);
			titleView = view.findViewById(R.id.tv_title);
			confirmButton = view.findViewById(R.id.btn_confirm);
			cancelButton = view.findViewById(R.id.btn_cancel);

			unitNameInput = view.findViewById(R.id.et_unit_name);
			// Single-line mode makes Enter raise an editor action instead of inserting a newline,
			// and the listener below relies on that.
			unitNameInput.setSingleLine();
			unitNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// confirmListener is read when the key is pressed, not at build time. The Done
					// key therefore confirms whenever a listener is set, even without confirm
					// text.
					if (EditorInfo.IME_ACTION_DONE == actionId && confirmListener != null) {
						Editable unitName = unitNameInput.getText();

						// An empty field shows an error toast and returns true, which consumes the
						// action and leaves the keyboard as it is. After a successful confirm the
						// method returns false, so the default Done handling still runs.
						if (TextUtils.isEmpty(unitName)) {
							new ToastHelper().makeToast("模块名称不能为空！").show();
							return true;
						}

						Editable lessonName = lessonNameInput.getText();
						if (TextUtils.isEmpty(lessonName)) {
							new ToastHelper().makeToast("单元名称不能为空！").show();
							return true;
						}

						confirmListener.onConfirm(dialog, Dialog.BUTTON_POSITIVE, unitName, lessonName);
					}
					return false;
				}
			});

			lessonNameInput = view.findViewById(R.id.et_lesson_name);
		}

		public EditTextDialog build() {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			EditTextDialog dialog = new EditTextDialog(context, R.style.textbook_dialogEditText);
			View layout = layoutInflater.inflate(R.layout.textbook_dialog_add_unit, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			bindViews(dialog, layout);

			if (closeButton != null) {
				closeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}

			if (titleText != null && !titleText.isEmpty()) {
				titleView.setVisibility(View.VISIBLE);
				titleView.setText(titleText);
			}

			// The hint goes on the first field only, and only when it is non-empty.
			if (hintText != null && !hintText.isEmpty()) {
				unitNameInput.setHint(hintText);
			}

			// A prefilled name puts the cursor after its last character and takes focus; e.g. a
			// 5-character name gives selection 5.
			if (unitNameText != null && !unitNameText.isEmpty()) {
				unitNameInput.setText(unitNameText);
				unitNameInput.setSelection(unitNameText.length());
				unitNameInput.requestFocus();
			}

			if (confirmText != null) {
				confirmButton.setText(confirmText);
				// Unlike the Done key, the button is wired only if both the confirm text and the
				// listener were set before build(). The checks mirror the editor-action path in
				// the same order: first field, then second.
				if (confirmListener != null) {
					confirmButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Editable unitName = unitNameInput.getText();

							if (TextUtils.isEmpty(unitName)) {
								new ToastHelper().makeToast("模块名称不能为空！").show();
								return;
							}

							Editable lessonName = lessonNameInput.getText();
							if (TextUtils.isEmpty(lessonName)) {
								new ToastHelper().makeToast("单元名称不能为空！").show();
								return;
							}

							confirmListener.onConfirm(dialog, Dialog.BUTTON_POSITIVE, unitName, lessonName);
						}
					});
				}
			}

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

			// The wrapper reads showListener at show time, so a listener set on the Builder after
			// build() but before show() still fires.
			dialog.setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					if (showListener != null) {
						showListener.onEditTextShow(dialog, unitNameInput);
					}
				}
			});

			Window window = dialog.getWindow();
			if (window != null) {
				WindowManager.LayoutParams lp = window.getAttributes();
				// The same integer arithmetic as above: a 1080 px screen gives 864 px.
				lp.width = ScreenUtils.getScreenWidth() * 80 / 100;
				dialog.getWindow().setAttributes(lp);
			}
			return dialog;
		}

		/**
		 * getText returns a CharSequence, and the cast succeeds only for an unstyled string
		 * resource. The resource overload always overwrites the stored name.
		 */
		public Builder setUnitName(int name) {
			this.unitNameText = (String) context.getText(name);
			return this;
		}

		/**
		 * A null or empty name is ignored and any earlier value is kept.
		 */
		public Builder setUnitName(String name) {
			if (!TextUtils.isEmpty(name)) {
				this.unitNameText = name;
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

		public Builder setPositiveButton(int text, AddUnitConfirmListener listener) {
			this.confirmText = (String) context.getText(text);
			this.confirmListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, AddUnitConfirmListener listener) {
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

		/**
		 * Only one show listener is kept; each call replaces the last.
		 */
		public Builder setOnShowListener(EditTextShowListener showListener) {
			this.showListener = showListener;
			return this;
		}
	}
}
