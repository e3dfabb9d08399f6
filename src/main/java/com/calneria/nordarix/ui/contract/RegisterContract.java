/*
 * Drives phone sign-up. The presenter sends an SMS by phone and type, and registers or logs in
 * with phone, code, password and share code. The view gets a UserBean or the SMS outcome.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.UserBean;

public interface RegisterContract {
    interface View extends BaseView<Presenter> {
        void registerSuccess(UserBean userBean);

        void sendSmsSuccess(String phone);

        void sendSmsFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void registerOrLogin(String phone, String smsCode, String password, String shareCode);

        void sendSms(String phone, String smsType);
    }
}
