/*
 * Video home contract with only a global configuration load, which takes a spinner flag and an
 * application name. The view gets back a GlobalConfigModel list marked fromCache, or an error
 * message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.GlobalConfigModel;

import java.util.List;

public interface HomeVideoContract400 {

    interface View extends BaseView<Presenter> {

        void showGlobalConfig(List<GlobalConfigModel> list, boolean fromCache);

        void showGlobalConfigFailed(String message);

    }

    interface Presenter extends BasePresenter {

        void loadGlobalConfig(boolean spinnerVisibility, String application);

    }
}
