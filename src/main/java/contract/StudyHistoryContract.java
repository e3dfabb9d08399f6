package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

/**
 * 用途  历史记录契约
 */
public interface StudyHistoryContract {

    /**
     * Presenter here resolves to the one nested in this contract, not another contract's Presenter
     * with the same simple name.
     */
    interface View2 extends BaseView<Presenter> {

        void showStudyHistoryUpdated(String result);

        void showStudyHistoryUpdateError(String message);

        void showLoginUser(UserBean user);

        // 修改密码结果
        void showPasswordModified(boolean success);

        // 验证码校验错误
        void showSmsCodeCheckError(String message);

        // 验证码已发送
        void showSmsSent(String message);

        // 发送验证码错误
        void showSendSmsError(String message);


        // 验证码校验通过
        void showSmsCodeChecked(String phoneNumber, String smsCode, String smsType);


    }

    /**
     * Implementations must also provide every LoadingView method.
     */
    interface Presenter extends LoadingView {

        void updateStudyHistory(List<StudyHistoryModel> histories);// 上传学习历史列表

        void modifyPassword(String phoneNumber, String smsCode, String password);// 修改密码

        /**
         * channel is a primitive int, so it always carries a value and is never null.
         */
        void sendSms(String phoneNumber, String smsType, int channel);

        void checkSmsCode(String phoneNumber, String smsCode, String smsType);// 校验验证码

        void quickLogin(String phoneNumber, String smsCode);// 验证码登录

    }
}
