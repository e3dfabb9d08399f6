package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

/**
 * 用途 用户信息 契约
 */
public interface UserInfoContract {

    /**
     * Every request takes a single String, and results return through View2.
     */
    interface Presenter extends BaseView<View2> {

        void sendSmsFailed(String message); // 发送验证码失败


        void sendSmsSuccess(String message); // 验证码已发送

        void showUploadComplete(String result);// 学习历史上传完成

        /**
         * This is the only presenter method here that takes a UserBean instead of a String.
         */
        void bindPhoneSuccess(UserBean userBean);// 绑定手机成功

        void showUploadFailed(String message); // 学习历史上传失败

    }

    interface View2 extends LoadingView {
        /**
         * channel is a primitive int and cannot be null.
         */
        void sendSms(String phoneNumber, String smsType, int channel); // 发送验证码

        void uploadStudyHistory(List<StudyHistoryModel> histories); // 上传学习历史

        /**
         * Four strings in a fixed order, so the compiler cannot catch a swapped pair.
         */
        void bindPhone(String token, String phoneNumber, String smsCode, String password); // 绑定手机


    }
}
