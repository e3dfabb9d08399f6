/*
 * Registration screen that checks phone, SMS code, password and an optional referral code, then
 * hands them to the presenter. Sending a code disables the send button and calls the presenter.
 * The presenter answers through showSmsSent, which starts a 60-second countdown that relabels the
 * button each second and restores it at the end, or through showSendSmsError, which only
 * re-enables the button. A shared text watcher enables the register button only while the phone,
 * code and password look usable. Separate watchers show or hide a clear icon for each field. On
 * success the user is saved, an EnabledEvent is posted and MainActivity is opened; onDestroy
 * cancels the countdown.
 */
package com.calneria.nordarix.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.UrlConstants;
import com.nordarix.ui.presenter.AccountBindPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.PhoneUtils;

import org.greenrobot.eventbus.EventBus;

import contract.UserContract;

/**
 * 注册
 */
public class RegisterActivity extends BaseWhiteTitleActivity implements View.OnClickListener, UserContract.View2 {
    private EditText phoneEdit, smsCodeEdit, passwordEdit, shareCodeEdit;
    private Button sendCodeButton, registerButton;
    private ImageView phoneCancel, smsCodeCancel, passwordCancel, shareCodeCancel;
    private TextView protocolText;

    /**
     * Assigned in onCreate and also replaceable through setPresenter.
     */
    private UserContract.Presenter presenter;
    /**
     * Last whole-second value written by onTick. It is not cleared when the countdown finishes,
     * which is why sendSmsCode tests > 1: a final tick with 1,500 ms left stores 1 and does not
     * block the next send.
     */
    private long countdownSeconds = 0;
    /**
     * The countdown runs 60 s in 1 s ticks and starts only from showSmsSent.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long milliseconds) {
            // Each tick reapplies the pressed style and writes the remaining whole seconds. For
            // example, 42,700 ms left gives 42 and the label 重新获取(42).
            sendCodeButton.setBackgroundResource(R.drawable.shape_btn_vertify_pressed);
            sendCodeButton.setTextColor(ContextCompat.getColor(SPUtils.getApp(), R.color.color_text_drag_tip));
            countdownSeconds = milliseconds / 1000;
            sendCodeButton.setText("重新获取(" + countdownSeconds + ")");
        }

        @Override
        public void onFinish() {
            resetSendButton();
        }
    };

    /**
     * Sends a registration SMS only when no countdown is running and the phone number passes both
     * the empty check and the format check. Each failed check shows its own toast and stops.
     */
    private void sendSmsCode() {
        if (countdownSeconds > 1) {
            return;
        }
        String phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号码");
            return;
        }
        if (!PhoneUtils.isValidPhoneFormat(phoneNumber)) {
            showToast("请输入正确的手机号码");
            return;
        }
        if (sendCodeButton != null) {
            // The button stays disabled until showSendSmsError or resetSendButton re-enables it.
            sendCodeButton.setEnabled(false);
        }
        // The second argument is passed as given. The result comes back through showSmsSent or
        // showSendSmsError.
        presenter.sendSms(phoneNumber, "register");
    }

    /**
     * Checks the fields in order: phone empty, phone format, code empty, password empty, password
     * rule. The first failure shows a toast and returns, so at most one message appears. The
     * password reaches the presenter only after EncryptUtil.getPassword has transformed it.
     */
    private void submitRegister() {
        String phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(SPUtils.getApp().getString(R.string.phone_number_empty));
            return;
        }

        if (!PhoneUtils.isValidPhoneFormat(phoneNumber)) {
            showToast(SPUtils.getApp().getString(R.string.phone_number_format_error));
            return;
        }

        String smsCode = smsCodeEdit.getText().toString();
        if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入验证码");
            return;
        }

        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast(SPUtils.getApp().getString(R.string.password_empty));
            return;
        }
        if (!PhoneUtils.isValidPassword(password)) {
            showToast("密码长度６～16个字符，区分大小写");
            return;
        }
        Editable referralCode = shareCodeEdit.getText();
        String inputReferralCode = "";
        if (!TextUtils.isEmpty(referralCode)) {
            // The referral code is optional and has every space removed, so "12 34" is sent as
            // "1234". An empty field sends "".
            inputReferralCode = referralCode.toString().replaceAll(" ", "");
        }
        presenter.requestRegister(phoneNumber, smsCode, EncryptUtil.getPassword(password), inputReferralCode);
    }

    /**
     * Restores the enabled state, the normal style and the default label. countdownSeconds keeps
     * its last value.
     */
    private void resetSendButton() {
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.shape_btn_vertify_normal);
            sendCodeButton.setTextColor(getResources().getColor(R.color.color_blue_btn_bg));
            sendCodeButton.setText(getResources().getString(R.string.get_verificationcode));
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void setPresenter(UserContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showSendSmsError(String message) {
        showToast(message);
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
        }
    }

    /**
     * This callback starts the countdown. showSendSmsError only re-enables the button.
     */
    @Override
    public void showSmsSent(String message) {
        showToast(message);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    @Override
    public void showLoading(boolean active) {

    }

    public void hideLoading(boolean active) {

    }

    @Override
    public void showRegistered(UserBean userBean) {
        showToast("恭喜，注册成功！");
        SPUtils.setPreference("key_pref_last_phone_number", userBean.getPhoneNumber());
        TextbookDao.getInstance(SPUtils.getApp()).saveUser(userBean);
        EventBus.getDefault().post(new EnabledEvent(true));
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void setRefreshing(boolean active) {

    }

    @Override
    protected String getTitleText() {
        return "注册";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View view) {
        // The base class sees every click first; only the send-code and register buttons are
        // handled here.
        super.onClick(view);

        int id = view.getId();
        if (id == R.id.btn_SMSCode) {
            sendSmsCode();
        } else if (id == R.id.btn_register) {
            submitRegister();
        }
    }

    /**
     * Shared by the phone, code and password fields, and re-reads all three on any change. The
     * register button is enabled only when isPhoneNumber accepts the phone, the code is non-empty
     * and the password has at least 6 characters; a 5-character password keeps it disabled. The
     * referral code plays no part.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = phoneEdit.getText().toString();
            String smsCode = smsCodeEdit.getText().toString();
            String password = passwordEdit.getText().toString();
            boolean isEnabled = PhoneUtils.isPhoneNumber(phone) && !TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(password) && password.length() >= 6;
            registerButton.setEnabled(isEnabled);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the presenter field directly with this view.
        presenter = new AccountBindPresenter(this);

        phoneEdit = findViewById(R.id.et_phone);
        smsCodeEdit = findViewById(R.id.et_SMSCode);
        passwordEdit = findViewById(R.id.et_new_password);
        shareCodeEdit = findViewById(R.id.et_share_code);

        sendCodeButton = findViewById(R.id.btn_SMSCode);
        registerButton = findViewById(R.id.btn_register);

        phoneCancel = findViewById(R.id.iv_phone_cancel);
        smsCodeCancel = findViewById(R.id.iv_smscode_cancel);
        passwordCancel = findViewById(R.id.iv_pw_cancel);
        shareCodeCancel = findViewById(R.id.iv_share_code_cancel);

        protocolText = findViewById(R.id.tv_protocol);

        // The span starts at index 7, which is the length of 注册即视为同意, so only the bracketed
        // agreement title through the end is clickable; a tap opens the privacy page.
        SpannableString spannableString = new SpannableString("注册即视为同意"+"《用户协议及隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ActivityNavigator.startWebPage(RegisterActivity.this, UrlConstants.privacyUrl);
            }
        }, 7, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpan would receive no taps.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolText.setHighlightColor(Color.parseColor("#36969696"));
        protocolText.setText(spannableString);

        // bind events
        registerButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        // The referral field is left out on purpose, since it is optional and does not affect
        // whether registration is allowed.
        phoneEdit.addTextChangedListener(inputWatcher);
        smsCodeEdit.addTextChangedListener(inputWatcher);
        passwordEdit.addTextChangedListener(inputWatcher);

        // Each field's own watcher shows its clear icon while the field has text, and hides it
        // with INVISIBLE so the layout keeps its space. Clearing sets the text to "", which fires
        // the watcher again and hides the icon.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    phoneCancel.setVisibility(View.VISIBLE);
                    phoneCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            phoneEdit.setText("");
                        }
                    });
                } else {
                    phoneCancel.setVisibility(View.INVISIBLE);
                }
            }
        });

        smsCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    smsCodeCancel.setVisibility(View.VISIBLE);
                    smsCodeCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            smsCodeEdit.setText("");
                        }
                    });
                } else {
                    smsCodeCancel.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    passwordCancel.setVisibility(View.VISIBLE);
                    passwordCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passwordEdit.setText("");
                        }
                    });
                } else {
                    passwordCancel.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Same clear-icon pattern for the referral code. Clearing it does not change the register
        // button, because inputWatcher does not watch this field.
        shareCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    shareCodeCancel.setVisibility(View.VISIBLE);
                    shareCodeCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareCodeEdit.setText("");
                        }
                    });
                } else {
                    shareCodeCancel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling stops onTick from touching views after destroy. Nulling the timer makes a
        // late showSmsSent skip restarting it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (presenter != null) {
            presenter.hideLoading();
        }
    }
}
