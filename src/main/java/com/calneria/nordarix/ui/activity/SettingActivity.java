/*
 * Builds the settings list. Most rows open another screen through ActivityNavigator. The cache row
 * measures and empties the app cache directory, and the account rows are shown only to a logged-in
 * user. Logging out goes from a confirm dialog to the presenter, which answers through
 * logoutSuccess or logoutFailed. Success clears the stored user, posts EnabledEvent(false) and
 * closes the screen. The presenter is attached in onCreate and released in onDestroy.
 */
package com.calneria.nordarix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvimex.book.view.dialog.TwoButtonDialog;
import com.calneria.nordarix.R;
import com.calneria.nordarix.base.BaseWhiteTitleActivity;
import com.calneria.nordarix.event.EnabledEvent;
import com.calneria.nordarix.net.UrlConstants;
import com.calneria.nordarix.ui.contract.SettingContract;
import com.calneria.nordarix.ui.presenter.SettingPresenter;
import com.calneria.nordarix.util.ActivityNavigator;
import com.calneria.nordarix.util.FileSizeUtils;
import com.calneria.nordarix.util.FileUtils;
import com.calneria.nordarix.util.UserManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 设置：教材设置、权限、协议、清除缓存、注销账号、退出登录
 */
public class SettingActivity extends BaseWhiteTitleActivity implements SettingContract.View {

    /**
     * Assigned only through setPresenter; onDestroy checks it for null before unsubscribing.
     */
    private SettingContract.Presenter presenter;
    private TextView cacheSizeView;

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected String getTitleText() {
        return "设置";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only for its side effect, with no reference kept here; the field above is filled
        // through setPresenter, and the logout confirm button relies on it.
        new SettingPresenter(this);
        // Request code 1022 gets no branch of its own in onActivityResult below, only the call to
        // super.
        findViewById(R.id.ll_textbook_setting).setOnClickListener(v -> ActivityNavigator.startSettingTextbookForResult(this, 1022));
        findViewById(R.id.ll_permission).setOnClickListener(v -> ActivityNavigator.startPermissionManage(this));
        findViewById(R.id.ll_user_agreement).setOnClickListener(v -> ActivityNavigator.startWebPage(this, UrlConstants.userAgreementUrl));
        findViewById(R.id.ll_privacy).setOnClickListener(v -> ActivityNavigator.openPrivacyStatement(this));
        findViewById(R.id.ll_children_privacy).setOnClickListener(v -> ActivityNavigator.startWebPage(this, UrlConstants.childrenPrivacyUrl));
        findViewById(R.id.ll_sdk).setOnClickListener(v -> ActivityNavigator.startWebPage(this, UrlConstants.sdkUrl));
        findViewById(R.id.ll_disclaimer).setOnClickListener(v -> ActivityNavigator.startWebPage(this, UrlConstants.disclaimerUrl));
        cacheSizeView = findViewById(R.id.tv_cache_size);
        // Measures the whole cache directory on the main thread each time the screen opens, then
        // formats the byte total.
        cacheSizeView.setText(FileSizeUtils.formatFileSize(FileSizeUtils.getDirectorySize(getCacheDir())));
        findViewById(R.id.ll_clear_cache).setOnClickListener(v -> {
            // listFiles returns null when the directory cannot be read, and the loop is then
            // skipped; only the children are deleted, and the cache directory itself stays.
            File[] files = getCacheDir().listFiles();
            if (files != null) {
                for (File file : files) {
                    FileUtils.deleteFileOrDir(file);
                }
            }
            // Measured again instead of being set to zero, so files that could not be deleted
            // still show in the size.
            cacheSizeView.setText(FileSizeUtils.formatFileSize(FileSizeUtils.getDirectorySize(getCacheDir())));
            showToast("缓存已清除");
        });

        // Closing the account and logging out are offered only to a logged-in user.
        boolean loggedIn = UserManager.getInstance().hasUser();
        // Visibility is decided once, in onCreate; a login or logout while the screen is open does
        // not change it. A GONE view receives no clicks, so the listener is harmless for guests.
        View closeAccount = findViewById(R.id.ll_close_account);
        closeAccount.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // 1023 is the code that onActivityResult matches to close this screen after the account is
        // closed.
        closeAccount.setOnClickListener(v -> ActivityNavigator.startCloseAccountForResult(this, 1023));
        View logout = findViewById(R.id.btn_logout);
        logout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // The dialog only confirms; the request itself is made by the presenter after the dialog
        // is dismissed.
        logout.setOnClickListener(v -> new TwoButtonDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定退出登录吗？")
                .setCancelButton("取消", (dialog, which) -> dialog.dismiss())
                .setConfirmButton("退出登录", (dialog, which) -> {
                    dialog.dismiss();
                    presenter.logout();
                })
                .build().show());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A closed account leaves nothing to set.
        if (requestCode == 1023 && resultCode == Activity.RESULT_OK) {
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
    public void setPresenter(SettingContract.Presenter presenter) {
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
    public void logoutSuccess(String message) {
        // The stored user is cleared only after the presenter reports success; on failure it stays
        // as it was.
        UserManager.getInstance().clearUser();
        // Tells EventBus subscribers that the logged-in state is now off.
        EventBus.getDefault().post(new EnabledEvent(false));
        showToast(message);
        finish();
    }

    @Override
    public void logoutFailed(String message) {
        // A failed logout keeps the user stored and this screen open.
        showToast(message);
    }
}
