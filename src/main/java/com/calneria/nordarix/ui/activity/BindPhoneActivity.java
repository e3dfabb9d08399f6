/*
 * Binds a phone number to the account identified by the token passed in the intent. The SMS button
 * checks the number, disables itself and asks the presenter for a code. A reported success starts
 * a 60-second countdown that keeps the button disabled, and a failure re-enables it at once.
 * Binding checks the number, the code and the optional password, then sends them with the token.
 * On success the user is saved locally and any local study history is uploaded before the page
 * closes with RESULT_OK.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.contract.BindPhoneContract;
import com.calneria.nordarix.ui.presenter.BindPhonePresenter;
import com.calneria.nordarix.util.PhoneUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 绑定手机号（微信登录后，或给账号补绑手机）
 */
public class BindPhoneActivity extends BaseWhiteTitleActivity implements BindPhoneContract.View {

    private static final String EXTRA_TOKEN = "intent_extra_param_token";

    private BindPhoneContract.Presenter presenter;
    private String token;
    private EditText phoneEdit;
    private EditText smsCodeEdit;
    private EditText passwordEdit;
    private Button smsCodeButton;

    /**
     * Runs for 60 s and ticks once a second. The label shows whole seconds left by integer
     * division, so 59,400 ms reads "(59)". onFinish restores the button for another request.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            smsCodeButton.setEnabled(false);
            smsCodeButton.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        }

        @Override
        public void onFinish() {
            smsCodeButton.setEnabled(true);
            smsCodeButton.setText(R.string.get_verificationcode);
        }
    };

    /**
     * token is the bind token of a WeChat login that has no phone yet, or the user's own token.
     */
    public static Intent newIntent(Context context, String token) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected String getTitleText() {
        return "绑定手机号";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = getIntent().getStringExtra(EXTRA_TOKEN);
        // The new presenter is not kept here. The presenter field is filled only through
        // setPresenter, and every later presenter call relies on that.
        new BindPhonePresenter(this);
        phoneEdit = findViewById(R.id.et_phone);
        smsCodeEdit = findViewById(R.id.et_SMSCode);
        passwordEdit = findViewById(R.id.et_password);
        smsCodeButton = findViewById(R.id.btn_SMSCode);
        smsCodeButton.setOnClickListener(v -> {
            String phone = phoneEdit.getText().toString().trim();
            if (!PhoneUtils.isMobileNumber(phone)) {
                showToast(getString(R.string.phone_number_format_error));
                return;
            }
            // Disabled before the request so repeated taps cannot send several codes.
            // sendSmsSuccess or sendSmsFailed decides when the button comes back.
            smsCodeButton.setEnabled(false);
            presenter.sendSms(phone, "bindPhone");
        });
        findViewById(R.id.btn_bind).setOnClickListener(v -> bind());
    }

    /**
     * Validates the number, then the code, then the password, and stops at the first failure with
     * a toast. An empty password is sent as null; any other is passed through
     * EncryptUtil.getPassword first, so the plain text never reaches the presenter.
     */
    private void bind() {
        String phone = phoneEdit.getText().toString().trim();
        String smsCode = smsCodeEdit.getText().toString().trim();
        // Not trimmed, so leading or trailing spaces count as password characters.
        String password = passwordEdit.getText().toString();
        if (!PhoneUtils.isMobileNumber(phone)) {
            showToast(getString(R.string.phone_number_format_error));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            showToast("请输入验证码");
            return;
        }
        // The password is optional for a number that already has an account.
        if (!TextUtils.isEmpty(password) && !PhoneUtils.isValidPassword(password)) {
            showToast("密码长度６～16个字符，区分大小写");
            return;
        }
        // The presenter takes token, phone, code, password in that order.
        presenter.bindPhone(token, phone, smsCode, TextUtils.isEmpty(password) ? null : EncryptUtil.getPassword(password));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so a running countdown cannot touch the button after the page is gone.
        countDownTimer.cancel();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    public void setPresenter(BindPhoneContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoadingView(boolean active) {
        showLoading(active);
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void sendSmsSuccess(String msg) {
        showToast(msg);
        countDownTimer.start();
    }

    @Override
    public void sendSmsFailed(String msg) {
        showToast(msg);
        smsCodeButton.setEnabled(true);
    }

    @Override
    public void bindPhoneSuccess(UserBean userInfo) {
        // Saves the returned user, remembers its phone as the last one used and posts
        // EnabledEvent(true) before deciding whether history must be uploaded.
        TextbookDao.getInstance(SPUtils.getApp()).saveUser(userInfo);
        SPUtils.setPreference("key_pref_last_phone_number", userInfo.getPhoneNumber());
        EventBus.getDefault().post(new EnabledEvent(true));
        List<StudyHistoryModel> histories = TextbookDao.getInstance(SPUtils.getApp()).getStudyHistories(userInfo.getUserId());
        // When local history exists for this user id, the page stays open until the upload reports
        // back. showUploadComplete and showUploadFailed both finish it.
        if (histories != null && !histories.isEmpty()) {
            presenter.uploadStudyHistory(histories);
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showUploadFailed(String msg) {
        // Binding itself succeeded, so a failed upload still returns RESULT_OK and its message is
        // not shown.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showUploadComplete(String msg) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
