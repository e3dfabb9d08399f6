/*
 * Shows VIP info. The presenter loads it for a type string with a refresh flag, and the view gets
 * a VipInfoModel or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VipInfoModel;

public interface VipContract {
    interface View extends BaseView<Presenter> {
        void showVipInfo(VipInfoModel info);

        void showVipInfoFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadVipInfo(boolean isRefresh, String type);
    }
}
