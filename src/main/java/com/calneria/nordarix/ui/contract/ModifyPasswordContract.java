/*
 * The presenter only sends an SMS code for a phone number and type, and reports success or failure
 * to the view as a message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;

public interface ModifyPasswordContract {

    interface View extends BaseView<Presenter> {
        void sendSmsSuccess(String message);
        void sendSmsFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void sendSms(String phoneNumber,String type);
    }
}
