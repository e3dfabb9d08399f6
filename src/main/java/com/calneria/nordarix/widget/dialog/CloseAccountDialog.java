/*
 * Builds an account-closing dialog that shows a username and phone number, asks a listener to send
 * an SMS code, counts down 60 seconds before the next request and passes the typed code back on
 * confirm. The Builder setters only store values. create() inflates the layout, binds the views
 * into Builder fields and wires every handler from those stored values, so the setters must be
 * called before create(). The Builder owns one countdown timer whose ticks write the shared
 * secondsLeft and relabel the SMS button. Dismissing the dialog cancels that timer and sets
 * secondsLeft back to 0, and the account closing itself is left to
 * OnCloseAccountListener.onConfirm.
 */
package com.calneria.nordarix.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.calneria.baselibrary.utils.DensityUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;

public class CloseAccountDialog extends Dialog {

    public CloseAccountDialog(@NonNull Context context) { super(context); }

    public CloseAccountDialog(@NonNull Context context, int themeResId) { super(context, themeResId); }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private final Context context;
        private String title;
        private String username;
        private String cancelText;
        private String cancelTextColor;
        private OnCloseAccountListener listener;
        private DialogInterface.OnClickListener cancelListener;

        private String phone;
        /**
         * Whole seconds left at the last countdown tick. It is 0 before any send and after a
         * dismissal, and the SMS button only sends a request when it is 1 or less.
         */
        private long secondsLeft = 0;

        /**
         * bindViews fills these view references on each create() call, so a second create() on the
         * same Builder repoints them. The single shared timer then updates the newer dialog's
         * button.
         */
        private TextView titleView;
        private ImageView closeView;
        private TextView usernameView;
        private TextView phoneView;
        private EditText smsCodeInput;
        private TextView smsCodeButton;
        private Space spaceView;
        private Button cancelButton;
        private Button confirmButton;

        /**
         * A 60,000 ms countdown that ticks every 1000 ms. Each tick recolours the SMS button and
         * shows the whole seconds left: 42,700 ms remaining gives secondsLeft 42 and the label
         * "42s". onFinish hands control back to resetSmsButton.
         */
        private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                smsCodeButton.setBackgroundColor(ContextCompat.getColor(SPUtils.getApp(), R.color.color_theme3));
                secondsLeft = millisUntilFinished / 1000;
                smsCodeButton.setText(secondsLeft + "s");
            }

            @Override
            public void onFinish() {
                resetSmsButton();
            }
        };

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = (String) this.context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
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
         * create() passes color to Color.parseColor, so it must be in a form that method accepts,
         * such as "#FF3B30". An empty value keeps the layout's colour.
         */
        public Builder setCancelButton(int cancel, String color, DialogInterface.OnClickListener listener) {
            this.cancelText = (String) this.context.getText(cancel);
            this.cancelListener = listener;
            this.cancelTextColor = color;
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

        public Builder setCancelButton(String cancel, String color, DialogInterface.OnClickListener listener) {
            this.cancelText = cancel;
            this.cancelListener = listener;
            this.cancelTextColor = color;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setUsername(String username) {
            this.username = username;
            return this;
        }

        public Builder setListener(OnCloseAccountListener listener) {
            this.listener = listener;
            return this;
        }

        @SuppressLint("InflateParams")
        public CloseAccountDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CloseAccountDialog dialog = new CloseAccountDialog(context, R.style.dialogCommon);
            View layout = inflater.inflate(R.layout.dialog_close_account, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            bindViews(layout);

            // The close icon only dismisses the dialog; the dismiss listener below then stops the
            // timer.
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Cancelling on dismiss stops later ticks from changing a button that is no longer
            // shown. Setting secondsLeft to 0 lets the next send go through at once.
            dialog.setOnDismissListener(d -> {
                countDownTimer.cancel();
                secondsLeft = 0;
            });

            // An empty or null title hides the title row instead of leaving a blank line. A title
            // that is shown is drawn fake-bold.
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.getPaint().setFakeBoldText(true);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(username) && usernameView != null) {
                usernameView.setText(username);
            }

            if (!TextUtils.isEmpty(phone) && phoneView != null) {
                phoneView.setText(phone);
            }

            // When cancel text is set, the cancel button and the spacer beside it appear; with
            // none, both are hidden and confirm stands alone. If no cancel listener was given, the
            // button still shows but a tap does nothing, because nothing here dismisses the
            // dialog.
            if (cancelText != null) {
                cancelButton.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelText);
                if (!TextUtils.isEmpty(cancelTextColor)) {
                    cancelButton.setTextColor(Color.parseColor(cancelTextColor));
                }
                if (cancelListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("CheckResult")
                        public void onClick(View v) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                cancelButton.setVisibility(View.GONE);
                spaceView.setVisibility(View.GONE);
            }

            // Confirm passes the dialog and the raw typed text to the listener and does not
            // dismiss. Whether the dialog closes is up to the listener, and the text watcher below
            // decides when the button is enabled.
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm(dialog, smsCodeInput.getText().toString());
                    }
                }
            });

            // The SMS button gets a click handler only when a phone number is set, because the
            // request is sent for that number.
            if (smsCodeButton != null && !TextUtils.isEmpty(phone)) {
                smsCodeButton.setOnClickListener(v -> {
                    // A click sends only when secondsLeft is 0 or 1, which means before the first
                    // send, after a dismissal or at the very end of a countdown. The button stays
                    // disabled until onFinish enables it again, and every request carries the
                    // fixed service name "closeAccount".
                    if (secondsLeft <= 1) {
                        smsCodeButton.setEnabled(false);

                        if (listener != null) {
                            listener.onSendCode(phone, "closeAccount");
                        }

                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                    }
                });
            }

            if (smsCodeInput != null) {
                smsCodeInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) { }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String code = smsCodeInput.getText().toString();
                        // Confirm is enabled only when the code has 4 or more characters: "123"
                        // disables it and "1234" enables it. The characters are not checked to be
                        // digits.
                        confirmButton.setEnabled(!TextUtils.isEmpty(code) && code.length() >= 4);
                    }
                });
            }

            // Taps outside the dialog do not close it. The back key still can, and that also runs
            // the dismiss listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // The width is 80% of the screen, multiplied before dividing so the integer maths
                // keeps precision: a 1080 px screen gives 864 px.
                lp.width = DensityUtil.getScreenWidth() * 80 / 100;
                dialog.getWindow().setAttributes(lp);
            }
            return dialog;
        }

        private void bindViews(View layout) {
            titleView = layout.findViewById(R.id.tv_title);
            usernameView = layout.findViewById(R.id.tv_username);
            phoneView = layout.findViewById(R.id.tv_phone);
            smsCodeInput = layout.findViewById(R.id.et_SMSCode);
            smsCodeButton = layout.findViewById(R.id.tv_SMSCode);
            spaceView = layout.findViewById(R.id.space_btn);
            closeView = layout.findViewById(R.id.iv_close);
            cancelButton = layout.findViewById(R.id.btn_cancle);
            confirmButton = layout.findViewById(R.id.btn_confirm);
        }

        private void onDataChanged(String phone, String code) {

        }

        /**
         * Returns the SMS button to its idle state: enabled, in the base theme colour and with its
         * fixed label text.
         */
        private void resetSmsButton() {
            if (smsCodeButton != null) {
                smsCodeButton.setEnabled(true);
                smsCodeButton.setBackgroundColor(ContextCompat.getColor(SPUtils.getApp(), R.color.color_theme));
                smsCodeButton.setText("验证码");
            }
        }
    }

    /**
     * The host implements these callbacks. onSendCode asks for a code to be sent for the given
     * phone and service, and onConfirm receives the dialog and the typed text, which this class
     * never passes as null.
     */
    public interface OnCloseAccountListener {
        void onSendCode(String phone, String service);

        void onConfirm(DialogInterface dialog, @Nullable String smsCode);
    }
}
