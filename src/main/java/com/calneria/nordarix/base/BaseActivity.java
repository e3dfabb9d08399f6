package com.calneria.nordarix.base;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calneria.nordarix.widget.dialog.LoadingDialog;

/**
 * Base of the app's screens: tag for logs, toasts, the loading dialog and fragment hosting.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    private LoadingDialog loadingDialog;

    public void showToast(String message) {
        showShortToast(message);
    }

    public void showShortToast(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showMessage(String message) {
        showShortToast(message);
    }

    public void showLoading(boolean show) {
        setLoadingVisible(show);
    }

    /**
     * Shows or hides the one loading dialog of this screen; nothing is shown once it is finishing.
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            if (isFinishing() || isDestroyed()) return;
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog.LoadingBuilder(this).setCancelable(true).create();
            }
            if (!loadingDialog.isShowing()) loadingDialog.show();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** Adds the fragment to the container. */
    protected void addFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /** Puts the fragment in the container in place of what it holds. */
    protected void loadFragment(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /** Lets the content draw under a transparent status bar. */
    protected void initWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onDestroy() {
        setLoadingVisible(false);
        super.onDestroy();
    }
}
