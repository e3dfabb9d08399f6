/*
 * Signs the user in with the carrier's one-tap verification when the device supports it.
 * Otherwise, or whenever that path fails, it opens the SMS login page for a result. A login token
 * goes to the presenter, whose callbacks on this view store the user, upload any local study
 * history and then finish with RESULT_OK. Results from the SMS login page and the bind-phone page
 * are handed straight back to this activity's caller.
 */
package com.calneria.nordarix.ui.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.contract.OauthLoginContract;
import com.calneria.nordarix.ui.presenter.OauthLoginPresenter;
import com.calneria.nordarix.util.ActivityNavigator;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import cn.jiguang.verifysdk.api.JVerificationInterface;

/**
 * 一键登录：本机号码可用时由运营商取得登录 token，否则转到验证码登录
 */
public class OauthLoginActivity extends BaseActivity implements OauthLoginContract.View {

    /**
     * Request code for the SMS login page. The bind-phone page uses 1013, and onActivityResult
     * accepts both codes.
     */
    private static final int REQUEST_LOGIN = 1016;

    private OauthLoginContract.Presenter presenter;

    public static Intent newIntent(Context context) {
        return new Intent(context, OauthLoginActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter field is filled only through setPresenter; onCreate keeps no reference to
        // the object it builds here.
        new OauthLoginPresenter(this);
        // On recreation nothing is started again, so a second authorisation or SMS page is not
        // opened. The result of the page already open still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        if (JVerificationInterface.checkVerifyEnable(this)) {
            // The SDK shows its own authorisation page; 6000 carries the login token.
            JVerificationInterface.loginAuth(this, true, (code, content, operator) -> {
                if (code == 6000) {
                    presenter.oauthLogin(content);
                } else {
                    openSmsLogin();
                }
            });
        } else {
            openSmsLogin();
        }
    }

    private void openSmsLogin() {
        ActivityNavigator.startLoginForResult(this, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SMS login or bind-phone page answers for this one.
        if (requestCode == REQUEST_LOGIN || requestCode == 1013) {
            // The child page's result code, cancel included, becomes this activity's result. Its
            // data Intent is not passed on.
            setResult(resultCode);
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
    public void setPresenter(OauthLoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setLoadingView(boolean active) {
        showLoading(active);
    }

    @Override
    public void showErrorMsg(String errorMsg) {
        showToast(errorMsg);
        openSmsLogin();
    }

    @Override
    public void showOauthLogin(UserBean userBean) {
        TextbookDao.getInstance(SPUtils.getApp()).saveUser(userBean);
        SPUtils.setPreference("key_pref_last_phone_number", userBean.getPhoneNumber());
        EventBus.getDefault().post(new EnabledEvent(true));
        // Study records stored locally for this user are uploaded before finishing.
        // showUploadComplete or showUploadFailed then ends the activity.
        List<StudyHistoryModel> histories = TextbookDao.getInstance(SPUtils.getApp()).getStudyHistories(userBean.getUserId());
        if (histories != null && !histories.isEmpty()) {
            presenter.uploadStudyHistory(histories);
            return;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showOauthLoginFailed(String message) {
        showToast(message);
        openSmsLogin();
    }

    @Override
    public void showUploadComplete(String message) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showUploadFailed(String message) {
        // A failed upload still returns RESULT_OK, because the user was already saved in
        // showOauthLogin.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showThirdLogin(String type, UserBean userBean) {
        // The login type is not used; a third-party login is saved and finished the same way as a
        // one-tap one.
        showOauthLogin(userBean);
    }

    @Override
    public void showBindPhone(String token) {
        ActivityNavigator.startBindPhoneForResult(this, 1013, token);
    }

    @Override
    public void showThirdLoginFailed(String error) {
        // Unlike showOauthLoginFailed, no SMS page is opened here, so the activity stays on
        // screen.
        showToast(error);
    }
}
