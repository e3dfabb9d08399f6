/*
 * Declares the user center contract. View2, a LoadingView, declares requests for the config, the
 * daily task, a user sync and a new version. Presenter, typed through BaseView with View2, takes
 * the version, user, config, points and sync-error results.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserCenterConfigModel;

/**
 * 用途  用户中心
 */
public interface UserCenterContract {
    interface Presenter extends BaseView<View2> {
        void showVersionDialog(NewVersionModel data, boolean isForward);// 显示版本更新对话框
        void showUser(UserBean user);// 显示同步的用户数据
        void setUserCenterVisible(boolean userId);// 设置用户中心显示数据
        void showUserCenterConfig(UserCenterConfigModel data);// 显示用户中心显示的条目
        /**
         * The points arrive wrapped in a Result whose payload is a boxed Integer.
         */
        void showUserPoints(Result<Integer> userId); // 显示用户的积分
        void showUserSyncError(String error);// 用户信息同步错误


    }


    interface View2 extends LoadingView {

        void requestUserCenterConfig(); // 请求用户中心显示的条目


        void requestDailyTask();// 请求每日任务积分


        void syncUserInfo(); // 同步用户信息


        void requestNewVersion(boolean isCache);// 请求新版本

        void showUserCenterEmpty();


    }
}
