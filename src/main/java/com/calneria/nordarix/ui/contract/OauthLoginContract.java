/*
 * Login contract driven by an OAuth token instead of a password. It shares third-party login,
 * phone binding and study history upload with the password login contract.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

public interface OauthLoginContract {

    interface View extends BaseView<Presenter> {

        void showOauthLogin(UserBean userBean);
        void showOauthLoginFailed(String message);

        void showUploadComplete(String message);
        void showUploadFailed(String message);
        //第三方登陆成功
        void showThirdLogin(String type, UserBean userBean);
        void showBindPhone(String type);
        void showThirdLoginFailed(String error);

    }

    interface Presenter extends BasePresenter {

        /**
         * Takes only the token string. The outcome is either a UserBean via showOauthLogin or a
         * message via showOauthLoginFailed.
         */
        void oauthLogin(String oauthToken);

        void thirdLogin(String type, String token);

        void uploadStudyHistory(List<StudyHistoryModel> list);

    }
}
