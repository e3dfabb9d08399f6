/*
 * Declares a logout request on View2, and Presenter methods that take a message on logout success
 * or failure.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * 欢迎界面 Contract
 */

public interface SplashContract {

    interface Presenter extends BaseView<View2> {

        void logoutFailed(String message);// 退出登录失败

        void logoutSuccess(String message);// 退出登录成功
    }

    interface View2 extends LoadingView {

        void logout();// 退出登录
    }
}
