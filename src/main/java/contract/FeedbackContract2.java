package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * 用途  用户反馈的契约
 */
public interface FeedbackContract2 {

        // 反馈提交数据处理
    interface Presenter extends BaseView<View2> {

        /**
         * sendSmsSuccess and closeAccountSuccess share the same signature, so both must be
         * implemented.
         */
        void sendSmsSuccess(String message);

        void closeAccountFailed(String message);

        void sendSmsFailed(String error);

        void closeAccountSuccess(String message);
    }

    /**
     * Implementations also satisfy LoadingView, and errors arrive as a single string.
     */
    interface View2 extends LoadingView {
        void closeAccount(String smsCode);// 注销账号


        // 发送短信验证码
        void sendSms(String phone, String smsType);

    }
}
