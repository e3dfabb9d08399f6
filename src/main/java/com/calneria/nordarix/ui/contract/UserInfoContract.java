/*
 * Edits a user profile. The presenter uploads an avatar Bitmap and modifies a UserBean under a
 * key. The view gets a UserBean after upload, or a Result<UserBean> together with that key.
 */
package com.calneria.nordarix.ui.contract;

import android.graphics.Bitmap;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;

public interface UserInfoContract {

    interface View extends BaseView<Presenter> {
        void uploadSuccess(UserBean data);

        void showModifyResult(Result<UserBean> result, String key);
    }

    interface Presenter extends BasePresenter {

        void uploadAvatar(Bitmap bitmap);

        void modifyUserInfo(UserBean userBean, String key);
    }
}
