/*
 * Lets the user choose a new password after a reset code has been checked; the phone and the code
 * arrive in the intent. submit validates the two fields on the device and sends the phone, the
 * code and the EncryptUtil form of the password to the presenter. modifySuccess then either
 * finishes with RESULT_OK or, when a user is logged in, asks the presenter to log out first.
 * logoutSuccess clears the local user, posts EnabledEvent(false) and finishes. RESULT_OK is the
 * result the opening code page waits for before it closes itself.
 */
package com.calneria.nordarix.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.alvimex.book.utils.EncryptUtil;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.ui.contract.InputNewPasswordContract;
import com.calneria.nordarix.ui.presenter.InputNewPasswordPresenter;
import com.calneria.nordarix.util.PhoneUtils;
import com.calneria.nordarix.util.UserManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置新密码（短信验证之后）
 */
public class InputNewPasswordActivity extends BaseWhiteTitleActivity implements InputNewPasswordContract.View {

    private static final String EXTRA_PHONE = "intent_extra_param_phone";
    private static final String EXTRA_SMS_CODE = "intent_extra_param_sms_code";

    private InputNewPasswordContract.Presenter presenter;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private String phone;
    private String smsCode;

    public static Intent newIntent(Context context, String phone, String verifyCode) {
        Intent intent = new Intent(context, InputNewPasswordActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_SMS_CODE, verifyCode);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_input_new_password;
    }

    @Override
    protected String getTitleText() {
        return "设置新密码";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        smsCode = getIntent().getStringExtra(EXTRA_SMS_CODE);
        // presenter is assigned only in setPresenter, so submit and modifySuccess depend on this
        // constructor calling it back.
        new InputNewPasswordPresenter(this);
        passwordEdit = findViewById(R.id.et_new_password);
        confirmEdit = findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Not trimmed, so leading and trailing spaces count as part of the password.
        String password = passwordEdit.getText().toString();
        // Checks run in order: empty, then PhoneUtils.isValidPassword, then equality with the
        // confirm field. The first failure shows its toast and stops. An empty confirm field needs
        // no own check, since the password is non-empty by then and equals fails.
        if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.password_empty));
            return;
        }
        if (!PhoneUtils.isValidPassword(password)) {
            showToast("密码长度６～16个字符，区分大小写");
            return;
        }
        if (!password.equals(confirmEdit.getText().toString())) {
            showToast("两次输入的密码不一致");
            return;
        }
        // The presenter takes phone, code, password in that order.
        presenter.modifyPassword(phone, smsCode, EncryptUtil.getPassword(password));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    public void setPresenter(InputNewPasswordContract.Presenter presenter) {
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
    public void modifySuccess(boolean isSuccess) {
        // A false result keeps the page open so the user can try again.
        if (!isSuccess) {
            showToast("密码修改失败");
            return;
        }
        // A logged-in user signs in again with the new password.
        if (UserManager.getInstance().hasUser()) {
            // Finishing waits for logoutSuccess; logoutFailed only shows its message and leaves
            // the page open.
            presenter.logout();
        } else {
            showToast("密码修改成功");
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void logoutSuccess(String message) {
        // The local user is cleared first, then the logged-out state is posted on the default
        // EventBus before the page closes with RESULT_OK.
        UserManager.getInstance().clearUser();
        EventBus.getDefault().post(new EnabledEvent(false));
        showToast("密码修改成功，请重新登录");
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void logoutFailed(String message) {
        showToast(message);
    }
}
