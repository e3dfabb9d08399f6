/*
 * Declares a View and Presenter for closing an account in two calls: request an SMS code by phone
 * and type, then close the account with that code. Each step has a success and a failure callback
 * that takes a String.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;

public interface CloseAccountContract {

    interface View extends BaseView<Presenter>{

        void sendSmsSuccess(String result);

        void sendSmsFailed(String error);

        void closeAccountSuccess(String result);

        void closeAccountFailed(String error);
    }

    interface Presenter extends BasePresenter {

        /**
         * smsType is sent with the phone number when requesting the SMS code.
         */
        void sendSms(String phone,String smsType);

        void closeAccount(String smsCode);
    }
}
