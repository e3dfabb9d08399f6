/*
 * Backs the user center screen: user info, a daily sign-in, a daily task, a version check and the
 * user center configuration. Each is requested by a void presenter call and delivered through the
 * View.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserCenterConfigModel;

public interface MeContract {

    interface View extends BaseView<Presenter> {
        void showUserInfo(UserBean userBean);
        void showUserInfoFailed(String message);
        void showSignToday(boolean isSuccess);
        /**
         * The daily task outcome arrives as a Result<Integer> wrapper, unlike the bare model
         * objects the other callbacks take.
         */
        void showDailyTaskResult(Result<Integer> result);
        void showNewVersion(NewVersionModel versionModel, boolean isCheckNewVersion);
        void showUserCenterConfig(UserCenterConfigModel userCenterConfigModel);
    }

    interface Presenter extends BasePresenter {
        void loadUserInfo();
        void signToday();
        void dailyTask();
        void loadNewVersion(boolean isCheckNewVersion);
        void loadUserCenterConfig();
    }
}
