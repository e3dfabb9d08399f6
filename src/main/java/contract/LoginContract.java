package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;

public interface LoginContract {

    interface Presenter extends BaseView<View2> {

        void requestLoginAuth(AuthUrl authUrl);

        /**
         * Login is requested with one string, or with an AuthUrl in requestLoginAuth.
         */
        void requestLogin(String nickname);
    }

    interface View2 extends LoadingView {

        /**
         * Two positional strings, so a swapped pair compiles.
         */
        void showLoginError(String logMsg, String password);// 显示登陆异常错误
        void showLoginResult(String phoneNumber, String message, boolean dismiss); // 显示登陆结果
        /**
         * isAutoLogin is primitive, so it always carries a value.
         */
        void showRegisterResult(String text, String errMsg, boolean isAutoLogin);// 显示注册结果
    }
}
