package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.UserBean;

public interface UserContract {
    public interface Presenter extends LoadingView {
        void requestLogin(String phoneNumber, String type);

        /**
         * Four unnamed strings. Every permutation compiles, so callers must keep the exact order.
         */
        void requestRegister(String phoneNumber, String smsCode, String password, String referralCode);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLoginError(String error);

        void showLoginMessage(String message);

        void showUserProfile(UserBean userBean);
    }
}
