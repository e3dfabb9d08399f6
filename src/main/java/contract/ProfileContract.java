package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;

import java.util.List;

/**
 * 用途  学习中心契约
 */
public interface ProfileContract {


    /**
     * Bound to this contract's View2. All callbacks take a single String except the two that take
     * a UserBean.
     */
    interface Presenter extends BaseView<View2> {

        void showOauthLoginFailed(String message);// 一键登录失败

        void showOauthLogin(UserBean data);

        void showUploadFailed(String message);// 学习记录上传失败

        void showThirdLoginFailed(String error);

        void showUploadComplete(String message);// 学习记录上传完成

        /**
         * type comes before the user bean, and both are positional.
         */
        void showThirdLogin(String type, UserBean data);// 第三方登录成功

        void showBindPhone(String token); // 需要绑定手机
    }

    interface View2 extends LoadingView {

        void oauthLogin(String oauthToken);// 一键登录

        void uploadStudyHistory(List<StudyHistoryModel> data);// 上传学习记录

        /**
         * Two strings in a fixed order, so a swapped pair compiles.
         */
        void thirdLogin(String type, String token);// 第三方登录

    }
}
