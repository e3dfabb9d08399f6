/*
 * Gathers two account actions: logout, which reports back as a result or an error message, and a
 * password change checked by an SMS code.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

public interface MiscContract {
    public interface Presenter extends LoadingView {
        void logout();

        /**
         * Three positional strings. showModifyPasswordResult reports only a boolean.
         */
        void modifyPassword(String phoneNumber, String smsCode, String password);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLogoutError(String message);

        void showLogoutResult(String message);

        void showModifyPasswordResult(boolean success);
    }
}
