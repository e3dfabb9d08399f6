/*
 * Declares a View and Presenter that load a list of GlobalConfigModel entries by a String key,
 * with a refresh flag that the View's success callback also takes as isRefresh.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.GlobalConfigModel;

import java.util.List;

public interface AudioHotContract400 {

    interface View extends BaseView<Presenter> {

        void showGlobalConfig(List<GlobalConfigModel> list, boolean isRefresh);

        void showGlobalConfigFailed(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadGlobalConfig(boolean refresh,String key);
    }

}
