/*
 * Drives the SMS code screen. Its presenter sends a code, checks a code, resets a password, logs
 * in with a phone number and code, and uploads StudyHistoryModel records. Each of these methods
 * returns void and reports through a View callback.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

public interface InputSmsCodeContract {

    interface View extends BaseView<Presenter> {
        void sendSmsSuccess(String message);
        void sendSmsFailed(String message);
        void modifySuccess(boolean isSuccess);
        void showCheckoutSmsCodeSuccess(String phoneNumber,String smsCode,String type);
        void showCheckoutSmsCodeFailed(String message);
        /**
         * Quick login declares only this success callback in the View and has no matching failure
         * method.
         */
        void showQuickLoginSuccess(UserBean userBean);
        void showUploadComplete(String message);
        void showUploadFailed(String message);
    }

    interface Presenter extends BasePresenter {
        /**
         * sendSms takes a type string alongside the number. The same type parameter appears again
         * on checkoutSmsCode and on its success callback.
         */
        void sendSms(String phoneNumber,String type);
        void modifyPassword(String phone, String smsCode, String password);
        void quickLogin(String phoneNumber,String smsCode);
        void uploadStudyHistory(List<StudyHistoryModel> list);
        /**
         * Takes phoneNumber, smsCode and type in the same order as showCheckoutSmsCodeSuccess
         * hands them back.
         */
        void checkoutSmsCode(String phoneNumber,String smsCode,String type);
    }
}
