/*
 * Declares the login screen's flows: password login, sending an SMS code, third-party login by
 * type and token, and uploading StudyHistoryModel records. Each flow is reported back through View
 * callbacks.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

public interface LoginContract {

    interface View extends BaseView<Presenter> {
        void loginSuccess(UserBean userBean);
        void sendSmsSuccess(String message);
        void sendSmsFailed(String message);
        void showUploadComplete(String message);
        void showUploadFailed(String message);
        //第三方登陆成功
        void showThirdLogin(String type, UserBean userBean);
        /**
         * Takes only the third-party type string, the same kind of value passed to thirdLogin, and
         * carries no UserBean.
         */
        void showBindPhone(String type);
        void showThirdLoginFailed(String error);

    }

    interface Presenter extends BasePresenter {
        /**
         * Login takes the phone number and the password.
         */
        void login(String phoneNumber, String password);
        void sendSms(String phoneNumber,String type);

        void thirdLogin(String type, String token);

        void uploadStudyHistory(List<StudyHistoryModel> list);

    }
}
