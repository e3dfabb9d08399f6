/*
 * Runs a login screen offering SMS login by phone number, a switch to password login, and WeChat
 * authorization, all gated on an agreement checkbox whose state lives in a view tag. Phone login
 * flows from the send button through submitPhoneLogin and loginByPhone to the presenter, which
 * answers through sendSmsSuccess or sendSmsFailed. WeChat login sends an auth request, then turns
 * a later "wechat" TextPairEvent into presenter.thirdLogin. loginSuccess stores the user and may
 * upload local study history before closing. Child screens that return RESULT_OK make this screen
 * close with RESULT_OK too.
 */
package com.calneria.nordarix.ui.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alvimex.book.utils.common.LinkTextHelper;
import com.alvimex.book.utils.common.StatusBarUtils;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.data.database.TextbookDao;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.event.TextPairEvent;
import com.calneria.nordarix.manager.UrlSchemeHandler;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.nordarix.ui.presenter.StudyHistoryPresenter2;
import com.calneria.nordarix.net.UrlConstants;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.LinkUtils;
import com.calneria.nordarix.util.NetworkUtils;
import com.calneria.nordarix.util.PhoneUtils;
import com.calneria.nordarix.util.UserManager;
import com.calneria.nordarix.widget.dialog.MessageDialog;

import java.util.List;

import contract.UserHistoryContract;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, UserHistoryContract.Presenter {
    /**
     * Tag key under which ivAgree holds a Boolean agreement flag; initViews sets it to false, and
     * every reader casts it straight to boolean, so it must be set before any click handler runs.
     */
    private static final int keyTagAgreeId = R.id.key_tag_agree;
    private ImageView ivBack;
    private EditText etPhone;
    private ImageView ivPhoneCancel;
    private ImageView ivPwCancel;
    private TextView tvPasswordLogin;
    private Button btnSendSms;
    private LinearLayout llWechatLogin;
    private ImageView ivAgree;
    private TextView tvUserProtocol;
    private String lastPhone; // 最近一次提交登录的手机号，用于跳转验证码输入页

    /**
     * Receives every outgoing request (sendSms, thirdLogin, uploadStudyHistory, hideLoading);
     * onCreate builds it with this activity as its view, and setPresenter can replace it.
     */
    private UserHistoryContract.View2 presenter;
    private IWXAPI wxApi;

    /**
     * Html.fromHtml turns these anchors into link spans under the checkbox, which LinkUtils then
     * makes clickable in the given colour.
     */
    private final String userProtocolText = "已阅读并同意"
            + "<font color='#1482f0'><a href=" + UrlConstants.userAgreementUrl + ">《用户协议》</a></font>、"
            + "<font color='#1482f0'><a href=" + UrlConstants.privacyUrl + ">《隐私政策》</a></font>和"
            + "<font color='#1482f0'><a href=" + UrlConstants.childrenPrivacyUrl + ">《儿童隐私政策》</a></font>";

    /**
     * Same three links with a different lead-in, used as the dialog message when the user submits
     * a number without having agreed.
     */
    private final String readProtocolText = "请阅读并理解"
            + "<font color='#1482f0'><a href=" + UrlConstants.userAgreementUrl + ">《用户协议》</a></font>、"
            + "<font color='#1482f0'><a href=" + UrlConstants.privacyUrl + ">《隐私政策》</a></font>和"
            + "<font color='#1482f0'><a href=" + UrlConstants.childrenPrivacyUrl + ">《儿童隐私政策》</a></font>";

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = etPhone.getText().toString();
            // Only length is checked here, so "12345678901" enables the button and ten characters
            // leave it disabled; the real format check waits for submitPhoneLogin.
            boolean enabled = !TextUtils.isEmpty(phone) && phone.length() >= 11;
            btnSendSms.setEnabled(enabled);
        }
    };

    /**
     * Plain intent with no extras; newIntent below returns the same thing.
     */
    public static Intent getStartIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    public static Intent newIntent(Context context) {
        return getStartIntent(context);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtils.setStatusBarLightMode(this, true);
        // The presenter reports results back through this activity's contract callbacks, such as
        // sendSmsSuccess and loginSuccess.
        presenter = new StudyHistoryPresenter2(this);
        initViews();
        initWechatApi();
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        etPhone = findViewById(R.id.et_phone);
        ivPhoneCancel = findViewById(R.id.iv_phone_cancel);
        ivPwCancel = findViewById(R.id.iv_pw_cancel);
        tvPasswordLogin = findViewById(R.id.tv_password_login);
        btnSendSms = findViewById(R.id.btn_send_sms);
        llWechatLogin = findViewById(R.id.ll_wechat_login);
        tvUserProtocol = findViewById(R.id.tv_user_protocol);

        // 用HTML格式设置协议文本
        tvUserProtocol.setText(Html.fromHtml(userProtocolText));
        // 设置链接可点击和颜色
        LinkUtils linkUtils = new LinkUtils();
        linkUtils.makeLinksClickableWithColor(tvUserProtocol, "#1482f0");
        tvUserProtocol.setHighlightColor(Color.parseColor("#ffffff"));
        ivAgree = findViewById(R.id.iv_agree);
        // Agreement starts unchecked on every creation, and the grey drawable set next matches the
        // false tag.
        ivAgree.setTag(R.id.key_tag_agree, false);
        ivAgree.setImageResource(R.drawable.shape_bg_btn_grey_uncheck);
        ivBack.setOnClickListener(this);
        tvPasswordLogin.setOnClickListener(this);
        btnSendSms.setOnClickListener(this);
        llWechatLogin.setOnClickListener(this);
        ivAgree.setOnClickListener(this);
        etPhone.addTextChangedListener(phoneWatcher);

        // 自动填充上次登录成功保存的手机号
        String lastPhone = SPUtils.getPreference("key_pref_last_phone_number", "");
        if (!TextUtils.isEmpty(lastPhone)) {
            etPhone.setText(lastPhone);
            etPhone.setSelection(lastPhone.length());

            ivPhoneCancel.setVisibility(View.VISIBLE);
            ivPhoneCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing also erases the stored preference, so the number is not prefilled
                    // on the next launch.
                    SPUtils.setPreference("key_pref_last_phone_number", "");
                    etPhone.setText("");
                }
            });
        }

        // 手机号输入框监听
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString())) {
                    ivPhoneCancel.setVisibility(View.INVISIBLE);
                } else {
                    ivPhoneCancel.setVisibility(View.VISIBLE);
                    ivPhoneCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SPUtils.setPreference("key_pref_last_phone_number", "");
                            etPhone.setText("");
                        }
                    });
                }
            }
        });
    }

    private void initWechatApi() {
        // registerApp must succeed before startWechatLogin calls sendReq on this instance.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_password_login:
                String phone = etPhone.getText().toString();
                // Hands the typed number, trimmed or empty, to the password screen; a RESULT_OK
                // for request 1015 closes this screen in onActivityResult.
                ActivityNavigator.startLoginPasswordForResult(this, 1015, TextUtils.isEmpty(phone) ? "" : phone.trim());
                break;
            case R.id.ll_wechat_login:
                startWechatLogin();
                break;
            case R.id.btn_send_sms:
                submitPhoneLogin();
                break;
            case R.id.iv_agree:
                // The drawable is chosen from the value before flipping, so a tag that was true
                // becomes false and shows the unchecked image.
                boolean isAgree = (boolean) ivAgree.getTag(keyTagAgreeId);
                ivAgree.setTag(keyTagAgreeId, !isAgree);
                if (isAgree) {
                    ivAgree.setImageResource(R.drawable.shape_bg_btn_grey_uncheck);
                } else {
                    ivAgree.setImageResource(R.drawable.icon_check);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 微信授权登录
     */
    private void startWechatLogin() {
        // Unlike phone login, WeChat login without agreement only shows a toast and offers no
        // dialog.
        boolean isAgree = (boolean) ivAgree.getTag(keyTagAgreeId);
        if (!isAgree) {
            showToast("请阅读并同意服务条款");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The result does not come back from sendReq; it arrives later as a TextPairEvent handled
        // in onThirdLoginEvent.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_nordarix_state";
        wxApi.sendReq(req);
    }

    private void submitPhoneLogin() {
        // Final so the dialog's confirm listener logs in with the number captured at submit time,
        // even if the field changes while the dialog is open.
        final String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast(SPUtils.getApp().getString(R.string.phone_number_empty));
            return;
        }
        boolean isPhone = PhoneUtils.isMobileNumber(phone);
        if (!isPhone) {
            showToast(SPUtils.getApp().getString(R.string.phone_number_format_error));
            return;
        }

        // Checks run in order: empty, format, agreement, then network, so a bad number never
        // reaches the agreement dialog.
        boolean isAgree = (boolean) ivAgree.getTag(keyTagAgreeId);
        if (!isAgree) {
            new MessageDialog.Builder(this)
                    .setTitle("提示")
                    .setHtmlMessage(readProtocolText, new LinkTextHelper.LinkClickListener() {
                        @Override
                        public void onLinkClick(View widget, String url) {
                            // Links inside the dialog are opened through UrlSchemeHandler while
                            // the dialog stays open.
                            UrlSchemeHandler.handleUrlInCurrentActivity(url);
                        }
                    })
                    .setCancelButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setConfirmButton("同意并登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming marks the box checked so the next submit skips the
                            // dialog; this path calls loginByPhone without the network check the
                            // else branch makes.
                            dialog.dismiss();
                            if (ivAgree != null) {
                                ivAgree.setTag(keyTagAgreeId, true);
                                ivAgree.setImageResource(R.drawable.icon_check);
                            }
                            loginByPhone(phone);
                        }
                    })
                    .create().show();
        } else {
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
            if (networkAvailable) {
                loginByPhone(phone);
            } else {
                showToast(SPUtils.getApp().getString(R.string.network_not_available));
            }
        }
    }

    private void loginByPhone(String phone) {
        // Kept for sendSmsSuccess, which opens the SMS code input page with this number.
        lastPhone = phone;
        // Disabled to block repeat sends while the request runs. It comes back in
        // sendSmsFailed, or on any edit through phoneWatcher.
        btnSendSms.setEnabled(false);
        // The same "quickLogin" type is passed to the SMS code screen in sendSmsSuccess.
        presenter.sendSms(phone, "quickLogin", 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Asks the presenter to hide any loading state once the screen is destroyed.
            presenter.hideLoading();
        }
    }

    @Override
    public void showThirdLoginFailed(String error) {
        showToast(error);
    }

    @Override
    public void sendSmsFailed(String error) {
        showToast(error);
        // Re-enables the button that loginByPhone disabled, so the user can retry.
        if (btnSendSms != null) {
            btnSendSms.setEnabled(true);
        }
    }

    @Override
    public void showThirdLogin(String error, UserBean userBean) {
        // Third-party success takes the same path as any other login; the string argument is
        // ignored.
        loginSuccess(userBean);
    }

    @Override
    public void loginSuccess(UserBean userBean) {
        // Saves the user, remembers its phone for prefilling, posts the login state, then checks
        // for local study history. With history, uploadStudyHistory runs and the screen stays open
        // until showUploadComplete or showUploadFailed closes it; without history, or with no
        // current user, it closes at once with RESULT_OK.
        TextbookDao.getInstance(SPUtils.getApp()).saveUser(userBean);
        // 保存最后登录手机号，用于下次自动填充
        SPUtils.setPreference("key_pref_last_phone_number", userBean.getPhoneNumber());
        // 通知登录状态变化
        EventBus.getDefault().post(new EnabledEvent(UserManager.getInstance().hasUser()));
        if (UserManager.getInstance().hasUser()) {
            UserBean user = UserManager.getInstance().getCurrentUser();

            List<StudyHistoryModel> histories = TextbookDao.getInstance(SPUtils.getApp()).getStudyHistories(user.getUserId());
            if (histories != null && !histories.isEmpty()) {
                if (presenter != null) {
                    presenter.uploadStudyHistory(histories);
                }
                return;
            }
        }
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    @Override
    public void sendSmsSuccess(String error) {
        showToast(error);
        // Uses the lastPhone field set in loginByPhone, not the current text, so edits after
        // submitting do not change the number passed on.
        ActivityNavigator.startInputSmsCodeForResult(this, 1014, lastPhone, "quickLogin");
    }

    @Override
    public void showProgress(boolean isLoading) {
        showLoading(isLoading);
    }

    @Override
    public void showBindPhone(String error) {
        // The string is passed on to the bind-phone screen; a RESULT_OK for request 1013 closes
        // this screen.
        ActivityNavigator.startBindPhoneForResult(this, 1013, error);
    }

    @Override
    public void showUploadComplete(String error) {
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    @Override
    public void showUploadFailed(String error) {
        // Failure still closes with RESULT_OK, because the login itself has already succeeded by
        // the time the upload runs.
        setResult(Activity.RESULT_OK);
        onBackPressed();
    }

    public void onAgreementChanged(boolean isChecked) {

    }

    @Override
    public void showError(String errorMsg) {
        showToast(errorMsg);
    }

    public void onSmsEnabledChanged(boolean enabled) {

    }

    /**
     * Receives the EnabledEvent that loginSuccess posts while this screen is registered, and takes
     * no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EnabledEvent event) {

    }

    @Override
    public void setPresenter(UserHistoryContract.View2 presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 1004 fills the phone field and puts the cursor at the end;
        // phoneWatcher then updates the send button from the new text.
        if (resultCode == Activity.RESULT_OK && requestCode == 1004 && data != null) {
            String phone = data.getStringExtra("phone");
            if (!TextUtils.isEmpty(phone) && etPhone != null) {
                etPhone.setText(phone);
                etPhone.setSelection(phone.length());
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1013) {
            setResult(Activity.RESULT_OK);
            onBackPressed();
        }
        // Success from the SMS code screen (1014) or the password screen (1015) closes this screen
        // with RESULT_OK, as the bind-phone result does.
        if (resultCode == Activity.RESULT_OK && (requestCode == 1014 || requestCode == 1015)) {
            setResult(Activity.RESULT_OK);
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a non-sticky event posted while the
        // screen is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginEvent(TextPairEvent event) {
        // Events with any other name are ignored; the event's description is passed to thirdLogin
        // as the WeChat result.
        if (event == null || !event.getName().equalsIgnoreCase("wechat")) {
            return;
        }

        String message = event.getDescription();
        if (presenter != null) {
            presenter.thirdLogin("wechat", message);
        }
    }

}
