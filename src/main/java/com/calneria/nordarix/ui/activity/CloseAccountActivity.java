/*
 * Runs account closing as a dialog flow for the signed-in user. The button opens
 * CloseAccountDialog with the current name and phone, and its send-code and confirm callbacks go
 * to the presenter. The open dialog is kept so that a success can dismiss it. Success clears the
 * local user, posts EnabledEvent(false) and finishes with RESULT_OK. Failures only show a toast
 * and leave the dialog open for another try.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.contract.CloseAccountContract;
import com.calneria.nordarix.ui.presenter.CloseAccountPresenter;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.dialog.CloseAccountDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 注销账号：说明注销后果，短信验证后注销
 */
public class CloseAccountActivity extends BaseWhiteTitleActivity implements CloseAccountContract.View {

    private CloseAccountContract.Presenter presenter;
    private DialogInterface confirmDialog;

    public static Intent newIntent(Context context) {
        return new Intent(context, CloseAccountActivity.class);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_close_account;
    }

    @Override
    protected String getTitleText() {
        return "注销账号";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not stored here; the field is set only through setPresenter.
        new CloseAccountPresenter(this);
        findViewById(R.id.btn_close_account).setOnClickListener(v -> showConfirmDialog());
    }

    private void showConfirmDialog() {
        UserBean user = UserManager.getInstance().getCurrentUser();
        // With no signed-in user there is nothing to close, so the page simply closes.
        if (user == null) {
            finish();
            return;
        }
        new CloseAccountDialog.Builder(this)
                .setTitle("注销账号")
                .setUsername(user.getUserName())
                .setPhone(user.getPhoneNumber())
                .setCancelButton("取消", (dialog, which) -> dialog.dismiss())
                .setListener(new CloseAccountDialog.OnCloseAccountListener() {
                    @Override
                    public void onSendCode(String phone, String service) {
                        presenter.sendSms(phone, service);
                    }

                    @Override
                    public void onConfirm(DialogInterface dialog, @Nullable String smsCode) {
                        // An empty code is refused in place and the dialog stays open.
                        if (TextUtils.isEmpty(smsCode)) {
                            showToast("请输入验证码");
                            return;
                        }
                        // Remembered before the request so that closeAccountSuccess can dismiss
                        // this exact dialog.
                        confirmDialog = dialog;
                        presenter.closeAccount(smsCode);
                    }
                })
                .create().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Guarded because setPresenter may never have run.
            presenter.unsubscribe();
        }
    }

    @Override
    public void setPresenter(CloseAccountContract.Presenter presenter) {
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
    public void sendSmsSuccess(String result) {
        showToast(result);
    }

    @Override
    public void sendSmsFailed(String error) {
        // Only a toast; this page keeps no countdown or button state for code requests.
        showToast(error);
    }

    @Override
    public void closeAccountSuccess(String result) {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        // The user is cleared before EnabledEvent(false) is posted, so no subscriber can still
        // read the old user from UserManager.
        UserManager.getInstance().clearUser();
        EventBus.getDefault().post(new EnabledEvent(false));
        showToast(result);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void closeAccountFailed(String error) {
        // The dialog stays open, so the user can correct the code and confirm again.
        showToast(error);
    }
}
