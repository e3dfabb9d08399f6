/*
 * Declares a View and Presenter for binding a phone number: an SMS code is requested by phone and
 * type, bindPhone takes that code with a token, the phone and a password, and study history can be
 * uploaded as a list of StudyHistoryModel.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

public interface BindPhoneContract {

    interface View extends BaseView<Presenter> {

        void sendSmsSuccess(String msg);

        void sendSmsFailed(String msg);

        void bindPhoneSuccess(UserBean userInfo);

        void showUploadFailed(String msg);

        void showUploadComplete(String msg);
    }


    interface Presenter extends BasePresenter {

        void sendSms(String phone, String type);

        /**
         * Binding takes the token, phone, SMS code and password; success returns a UserBean.
         */
        void bindPhone(String accessToken, String phone, String smsCode, String password);

        /**
         * The View's upload callbacks, showUploadComplete and showUploadFailed, both take only a
         * String message.
         */
        void uploadStudyHistory(List<StudyHistoryModel> studyHistoryList);
    }

}
