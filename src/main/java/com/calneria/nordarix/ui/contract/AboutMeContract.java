/*
 * Pairs a View, bound to this Presenter through BaseView<Presenter>, with a Presenter whose one
 * load method takes no arguments and returns void.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;

public interface AboutMeContract {

    interface View extends BaseView<Presenter> {

        void showWXOpenCustomerServiceInfo(String qrUrl, String corpId, String url);
    }

    interface Presenter extends BasePresenter {

        void loadWXOpenCustomerServiceInfo();
    }

}
