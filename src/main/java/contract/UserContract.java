/*
 * Sends an SMS code to a phone number with a type string, and registers an account from a phone
 * number, code, password and referral code. The view gets a sent message, an error message, or the
 * registered UserBean.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.UserBean;

public interface UserContract {
    public interface Presenter extends LoadingView {
        void sendSms(String phoneNumber, String smsType);

        void requestRegister(String phoneNumber, String smsCode, String password, String referralCode);
    }

    public interface View2 extends BaseView<Presenter> {
        void showSmsSent(String message);

        void showSendSmsError(String message);

        void showRegistered(UserBean userBean);
    }
}
