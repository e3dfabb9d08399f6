package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * 用途  密码设置 契约
 */
public interface PasswordContract {

    /**
     * Both callbacks take a single String.
     */
    interface Presenter extends BaseView<View2> {
        void sendSmsFailed(String error); // 验证码发送失败

        void sendSmsSuccess(String message);// 验证码已发送
    }

    interface View2 extends LoadingView {

        /**
         * Two strings in a fixed order, so a swapped pair compiles.
         */
        void sendSms(String phone, String smsType); // 发送短信验证码
    }
}
