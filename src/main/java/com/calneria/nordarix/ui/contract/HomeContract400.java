/*
 * Home screen contract with two separate loads, one for the home configuration and one for the
 * global configuration. Each reports to the view either a result with a fromCache flag or a
 * failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;

import java.util.List;

public interface HomeContract400 {

    interface View extends BaseView<Presenter> {

        void showHomeConfig(HomeConfigModel homeConfig, boolean fromCache);

        void showHomeConfigFailed(String message);

        void showGlobalConfig(List<GlobalConfigModel> list, boolean fromCache);

        void showGlobalConfigFailed(String message);

    }

    interface Presenter extends BasePresenter {

        void loadHomeConfig(boolean spinnerVisibility, String version);
        /**
         * The String names the application whose GlobalConfigModel list is wanted. The boolean
         * sets spinner visibility and does not control caching.
         */
        void loadGlobalConfig(boolean spinnerVisibility, String application);

    }
}
