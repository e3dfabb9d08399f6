/*
 * Takes the SMS code the user types and acts on it in one of two flows, chosen by the smsType
 * extra. For quickLogin the code logs in at once, and showQuickLoginSuccess stores the user,
 * remembers the phone, posts EnabledEvent(true) and then either uploads local study history or
 * finishes. For any other type the code is checked, and showCheckoutSmsCodeSuccess opens the
 * new-password page under request 1019; that page's RESULT_OK makes this one finish with RESULT_OK
 * too. A 60-second CountDownTimer keeps the resend link disabled after each send and is cancelled
 * in onDestroy.
 */
package com.calneria.nordarix.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.contract.InputSmsCodeContract;
import com.calneria.nordarix.ui.presenter.InputSmsCodePresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.widget.SMSCodeLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 输入验证码：验证码登录（quickLogin）或找回密码（modifyPassword）
 */
public class InputSmsCodeActivity extends BaseWhiteTitleActivity implements InputSmsCodeContract.View {

    private static final String EXTRA_PHONE = "intent_extra_param_phone";
    private static final String EXTRA_SMS_TYPE = "intent_extra_param_sms_type";

    private String phone;
    private String smsType;
    private InputSmsCodeContract.Presenter presenter;
    private SMSCodeLayout smsCodeLayout;
    private TextView resendView;

    /**
     * Runs for 60,000 ms with a tick every 1000 ms. Integer division gives whole seconds, so
     * 42,700 ms left reads as 42. Each tick keeps the resend link disabled.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            resendView.setEnabled(false);
            resendView.setText(millisUntilFinished / 1000 + "s后重新获取");
        }

        @Override
        public void onFinish() {
            // The resend link becomes usable again only here.
            resendView.setEnabled(true);
            resendView.setText(R.string.get_verificationcode);
        }
    };

    public static Intent newIntent(Context context, String phone, String smsType) {
        Intent intent = new Intent(context, InputSmsCodeActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_SMS_TYPE, smsType);
        return intent;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_input_sms_code;
    }

    @Override
    protected String getTitleText() {
        return "输入验证码";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        smsType = getIntent().getStringExtra(EXTRA_SMS_TYPE);
        // presenter is assigned only in setPresenter, so the listeners below depend on this
        // constructor calling it back.
        new InputSmsCodePresenter(this);

        ((TextView) findViewById(R.id.tv_phone)).setText("验证码已发送至 " + phone);
        resendView = findViewById(R.id.tv_resend);
        // Resend reuses the type this page was opened with, so a reset flow keeps requesting reset
        // codes.
        resendView.setOnClickListener(v -> presenter.sendSms(phone, smsType));
        smsCodeLayout = findViewById(R.id.sms_code_layout);
        smsCodeLayout.setOnInputListener(new SMSCodeLayout.InputListener() {
            @Override
            public void onCodeEntered(String code) {
                // A login code logs in at once; a password-reset code is checked first and then
                // carried to the new-password page.
                if ("quickLogin".equals(smsType)) {
                    presenter.quickLogin(phone, code);
                } else {
                    // Any smsType other than quickLogin, null included, lands here.
                    presenter.checkoutSmsCode(phone, code, smsType);
                }
            }

            @Override
            public void onCodeIncomplete() {
            }
        });
        // The code was sent by the page that opened this one.
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that no tick touches resendView after the page is gone.
        countDownTimer.cancel();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1019 is the request code given to startInputNewPasswordForResult below. A password set
        // there closes this page as well and hands RESULT_OK up to this page's own caller.
        if (requestCode == 1019 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void setPresenter(InputSmsCodeContract.Presenter presenter) {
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
    public void sendSmsSuccess(String message) {
        showToast(message);
        // Restarts the countdown for the newly sent code.
        countDownTimer.start();
    }

    @Override
    public void sendSmsFailed(String message) {
        showToast(message);
    }

    /**
     * Left empty: the password change itself happens on InputNewPasswordActivity.
     */
    @Override
    public void modifySuccess(boolean isSuccess) {
    }

    @Override
    public void showCheckoutSmsCodeSuccess(String phoneNumber, String smsCode, String type) {
        // Passes on the phone and code that the presenter returned, not the values read on this
        // page.
        ActivityNavigator.startInputNewPasswordForResult(this, 1019, phoneNumber, smsCode);
    }

    @Override
    public void showCheckoutSmsCodeFailed(String message) {
        showToast(message);
    }

    @Override
    public void showQuickLoginSuccess(UserBean userBean) {
        // The user is saved and the phone is remembered before the history lookup, which reads by
        // the new user id.
        TextbookDao.getInstance(SPUtils.getApp()).saveUser(userBean);
        SPUtils.setPreference("key_pref_last_phone_number", userBean.getPhoneNumber());
        EventBus.getDefault().post(new EnabledEvent(true));
        // Study history kept while logged out is uploaded to the new account before leaving.
        List<StudyHistoryModel> histories = TextbookDao.getInstance(SPUtils.getApp()).getStudyHistories(userBean.getUserId());
        if (histories != null && !histories.isEmpty()) {
            // Returning here leaves finishing to showUploadComplete or showUploadFailed.
            presenter.uploadStudyHistory(histories);
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showUploadComplete(String message) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showUploadFailed(String message) {
        // The login has already succeeded, so a failed upload still ends the page with RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
