/*
 * Connects the account library to the app. MyApplication installs it through DelegateManager; it
 * opens the VIP screen for a result and supplies the current user's token.
 */
package com.calneria.nordarix;

import android.app.Activity;

import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.ui.activity.VipDetailActivity2;
import com.calneria.nordarix.util.UserManager;

import delegate.AccountDelegate;

public class LoginDelegate implements AccountDelegate {
    @Override
    public void openVip(Activity activity, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(VipDetailActivity2.newIntent(activity), requestCode);
        }
    }

    @Override
    public String getToken() {
        UserBean bean = UserManager.getInstance().getCurrentUser();
        // Returns an empty string, never null, when no user is signed in.
        return bean != null ? bean.getToken() : "";
    }
}
