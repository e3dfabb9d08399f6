/*
 * Starts a password change by sending a reset code to a phone number; the number is prefilled from
 * the intent when one is given. After sendSmsSuccess, the code page opens under request 1020, and
 * that page in turn opens the new-password page. RESULT_OK passed back along that chain makes this
 * page finish with RESULT_OK as well. A failed send only shows the message and leaves the page
 * open.
 */
package com.calneria.nordarix.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.ui.contract.ModifyPasswordContract;
import com.calneria.nordarix.ui.presenter.ModifyPasswordPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.PhoneUtils;

/**
 * 修改密码：向手机号发送验证码，验证后设置新密码
 */
public class ModifyPasswordActivity extends BaseWhiteTitleActivity implements ModifyPasswordContract.View {

    private static final String EXTRA_PHONE = "intent_extra_param_phone";

    private ModifyPasswordContract.Presenter presenter;
    private EditText phoneEdit;

    public static Intent newIntent(Context context, String phone) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected String getTitleText() {
        return "修改密码";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // presenter is assigned only in setPresenter, so the send button depends on this
        // constructor calling it back.
        new ModifyPasswordPresenter(this);
        phoneEdit = findViewById(R.id.et_phone);
        String phone = getIntent().getStringExtra(EXTRA_PHONE);
        if (!TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        findViewById(R.id.btn_send_sms).setOnClickListener(v -> {
            String number = phoneEdit.getText().toString().trim();
            // The send is skipped with a toast when the trimmed number fails
            // PhoneUtils.isMobileNumber, so the presenter only receives numbers that pass it.
            if (!PhoneUtils.isMobileNumber(number)) {
                showToast(getString(R.string.phone_number_format_error));
                return;
            }
            presenter.sendSms(number, "modifyPassword");
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1020 is the request code given to startInputSmsCodeForResult below. Only a completed
        // reset closes this page; a cancelled code page leaves it open for another try.
        if (requestCode == 1020 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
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
    public void setPresenter(ModifyPasswordContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void sendSmsSuccess(String message) {
        showToast(message);
        // The number is read from the field again rather than kept from the send, and it becomes
        // the phone the code page shows and checks against.
        ActivityNavigator.startInputSmsCodeForResult(this, 1020, phoneEdit.getText().toString().trim(), "modifyPassword");
    }

    @Override
    public void sendSmsFailed(String message) {
        showToast(message);
    }
}
