package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

/**
 * 名称 用户-历史
 * 用途 用户-历史Contract
 */
public interface UserHistoryContract {

    /**
     * Requests take single strings, and results come back through the View2 below.
     */
    interface Presenter extends BaseView<View2> {

        void showThirdLoginFailed(String error);// 第三方登录失败

        void loginSuccess(UserBean userBean);// 保存用户信息

        void showUploadFailed(String message);

        void showBindPhone(String token);

        void showUploadComplete(String result);// 学习历史上传完成

        void sendSmsSuccess(String message);// 验证码已发送

        /**
         * type comes before the user bean. Both are positional.
         */
        void showThirdLogin(String type, UserBean userBean); // 第三方登录成功

        void sendSmsFailed(String error);// 发送验证码失败
    }

    interface View2 extends LoadingView {
        void loginWithPassword(String phoneNumber, String password);// 密码登录
        /**
         * channel is a primitive int and cannot be null.
         */
        void sendSms(String phoneNumber, String smsType, int channel);// 发送验证码
        void uploadStudyHistory(List<StudyHistoryModel> histories);// 上传学习历史
        /**
         * Two strings in a fixed order, so swapping them compiles silently.
         */
        void thirdLogin(String type, String code);// 第三方登录

    }
}
