/*
 * Signs a user in with a phone number and a password, and starts the reset flow for a forgotten
 * password. login validates the fields, disables the button and sends the phone together with the
 * EncryptUtil form of the password. showErrorMsg re-enables the button. loginSuccess saves the
 * user, remembers the phone, posts EnabledEvent(true) and finishes with RESULT_OK, uploading any
 * local study history first. The forgot-password link requests a modifyPassword code and, on
 * success, opens the code page under request 1018.
 */
package com.calneria.nordarix.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.calneria.nordarix.ui.contract.LoginContract;
import com.calneria.nordarix.ui.presenter.LoginPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.PhoneUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 密码登录
 */
public class LoginPasswordActivity extends BaseWhiteTitleActivity implements LoginContract.View {

    private static final String EXTRA_PHONE = "intent_extra_param_phone";

    private LoginContract.Presenter presenter;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private Button loginButton;

    public static Intent newIntent(Context context, String phone) {
        Intent intent = new Intent(context, LoginPasswordActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_login_password;
    }

    @Override
    protected String getTitleText() {
        return "密码登录";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is assigned only in setPresenter, so every click handler below depends on this
        // constructor calling it back.
        new LoginPresenter(this);
        phoneEdit = findViewById(R.id.et_phone);
        passwordEdit = findViewById(R.id.et_password);
        loginButton = findViewById(R.id.btn_login);
        String phone = getIntent().getStringExtra(EXTRA_PHONE);
        // An empty or missing extra leaves the phone field as the layout sets it.
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        loginButton.setOnClickListener(v -> login());
        findViewById(R.id.tv_forget_password).setOnClickListener(v -> {
            String number = phoneEdit.getText().toString().trim();
            // Checked before sending, so no code request goes out for a malformed number.
            if (!PhoneUtils.isMobileNumber(number)) {
                showToast(getString(R.string.phone_number_format_error));
                return;
            }
            // The reset code goes to this number; the code page then leads to a new password.
            presenter.sendSms(number, "modifyPassword");
        });
        // Closes this page and returns to the page that opened it.
        findViewById(R.id.tv_sms_login).setOnClickListener(v -> finish());
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        // The phone is trimmed, but the password is sent exactly as typed.
        String password = passwordEdit.getText().toString();
        // Checks stop at the first failure: empty phone, then bad phone format, then empty
        // password. Each failure shows its own string resource.
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.phone_number_empty));
            return;
        }
        if (!PhoneUtils.isMobileNumber(phone)) {
            showToast(getString(R.string.phone_number_format_error));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.password_empty));
            return;
        }
        // Disabled so a second tap cannot send another request. Only showErrorMsg turns it back
        // on, since a success finishes the page.
        loginButton.setEnabled(false);
        // Sent the way RegisterActivity stores it.
        presenter.login(phone, EncryptUtil.getPassword(password));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1018: the password was reset; the user logs in with the new one here.
        if (requestCode == 1018 && resultCode == Activity.RESULT_OK) {
            passwordEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoadingView(boolean active) {
        showLoading(active);
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        // Re-enables the button that login disabled, so the user can retry.
        loginButton.setEnabled(true);
        showToast(errorMsg);
    }

    @Override
    public void loginSuccess(UserBean userBean) {
        TextbookDao.getInstance(SPUtils.getApp()).saveUser(userBean);
        SPUtils.setPreference("key_pref_last_phone_number", userBean.getPhoneNumber());
        EventBus.getDefault().post(new EnabledEvent(true));
        // Histories are read for the user id that has just logged in.
        List<StudyHistoryModel> histories = TextbookDao.getInstance(SPUtils.getApp()).getStudyHistories(userBean.getUserId());
        if (histories != null && !histories.isEmpty()) {
            // Finishing then waits for showUploadComplete or showUploadFailed.
            presenter.uploadStudyHistory(histories);
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void sendSmsSuccess(String message) {
        showToast(message);
        // The number is read from the field again here, not carried over from the request, and
        // becomes the phone shown on the code page.
        ActivityNavigator.startInputSmsCodeForResult(this, 1018, phoneEdit.getText().toString().trim(), "modifyPassword");
    }

    @Override
    public void sendSmsFailed(String message) {
        showToast(message);
    }

    @Override
    public void showUploadComplete(String message) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showUploadFailed(String message) {
        setResult(Activity.RESULT_OK);
        // The login has already succeeded, so a failed upload still finishes with RESULT_OK.
        finish();
    }

    @Override
    public void showThirdLogin(String type, UserBean userBean) {
        // A third-party login that returns a user goes through the same save-and-upload path as a
        // password login.
        loginSuccess(userBean);
    }

    @Override
    public void showBindPhone(String token) {
        // Opens the phone-binding page with the token from the presenter, under request 1013.
        ActivityNavigator.startBindPhoneForResult(this, 1013, token);
    }

    @Override
    public void showThirdLoginFailed(String error) {
        showToast(error);
    }
}
