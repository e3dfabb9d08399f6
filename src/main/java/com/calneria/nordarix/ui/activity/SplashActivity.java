package com.calneria.nordarix.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.MyApplication;
import com.calneria.nordarix.base.BaseActivity;
import com.calneria.nordarix.net.UrlConstants;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.widget.dialog.PermissionTipsDialog;
import com.calneria.nordarix.widget.dialog.UserProtocolDialog;

/**
 * 启动页: asks once for consent to the user agreement and privacy policy; only after consent are
 * the third-party SDKs started (MyApplication.initSdks) and MainActivity opened.
 */
public class SplashActivity extends BaseActivity {

    /** initSdks runs once per process, also when the splash is opened again (notification back stack). */
    private static boolean sdksStarted;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SPUtils.getPreference(AppConstants.AGREE_USER_PRIVACY_KEY, false)) {
            enterApp();
        } else {
            showUserProtocol();
        }
    }

    private void showUserProtocol() {
        String html = "欢迎使用课本点读通！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读"
                + "<a href='" + UrlConstants.userAgreementUrl + "'>《用户协议》</a>、"
                + "<a href='" + UrlConstants.privacyUrl + "'>《隐私政策》</a>和"
                + "<a href='" + UrlConstants.childrenPrivacyUrl + "'>《儿童隐私政策》</a>，"
                + "同意后即可开始使用。";
        new UserProtocolDialog.Builder(this)
                .setTitle("用户协议和隐私政策")
                .setHtmlText(html)
                .setNegativeButton("不同意", (dialog, which) -> {
                    dialog.dismiss();
                    showDisagreeTips();
                })
                .setPositiveButton("同意", (dialog, which) -> {
                    dialog.dismiss();
                    SPUtils.setPreference(AppConstants.AGREE_USER_PRIVACY_KEY, true);
                    enterApp();
                })
                .create()
                .show();
    }

    /** Without consent the app cannot be used: the user reads the agreement again or leaves. */
    private void showDisagreeTips() {
        new PermissionTipsDialog.PermissionTipsBuilder(this)
                .setTitle("温馨提示")
                .setMessage("您需要同意《用户协议》和《隐私政策》后才能使用课本点读通。")
                .setCancelButton("退出应用", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .setConfirmButton("查看协议", (dialog, which) -> {
                    dialog.dismiss();
                    showUserProtocol();
                })
                .create()
                .show();
    }

    private void enterApp() {
        if (!sdksStarted) {
            sdksStarted = true;
            ((MyApplication) getApplication()).initSdks();
        }
        startActivity(MainActivity.newIntent(this, ""));
        finish();
    }
}
