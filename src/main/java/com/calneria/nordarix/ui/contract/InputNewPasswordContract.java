/*
 * Covers setting a new password from a phone number, an SMS code and a password, and also logging
 * out. modifyPassword reports a boolean to the view, while logout reports a message on success and
 * on failure.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;

public interface InputNewPasswordContract {

    interface View extends BaseView<Presenter> {
        void modifySuccess(boolean isSuccess);
        void logoutSuccess(String message);
        void logoutFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void modifyPassword(String phone, String smsCode, String password);
        void logout();
    }
}
