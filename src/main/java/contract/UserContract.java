package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.UserBean;

public interface UserContract {
    public interface Presenter extends LoadingView {
        void requestLogin(String str, String str2);

        /**
         * Four unnamed strings. Every permutation compiles, so callers must keep the exact order.
         */
        void requestRegister(String str, String str2, String str3, String str4);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLoginError(String str);

        void showLoginMessage(String str);

        void showUserProfile(UserBean userBean);
    }
}
