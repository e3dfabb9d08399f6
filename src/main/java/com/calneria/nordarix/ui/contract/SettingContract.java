/*
 * Gives a settings screen a single logout call, with a message on logout success or failure.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;

public interface SettingContract {

    interface View extends BaseView<Presenter> {

        void logoutSuccess(String message);

        void logoutFailed(String message);

    }

    interface Presenter extends BasePresenter {
        void logout();
    }
}
