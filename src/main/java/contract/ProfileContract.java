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
     * Bound to this contract's View2. All requests take a single String except the two that take a
     * UserBean.
     */
    interface Presenter extends BaseView<View2> {

        void requestProfile(String phone);// 请求学习中心

        void saveProfileInfo(UserBean data);

        void requestProfileStatus(String json);// 请求用户学习状态与信息

        void requestProfileDetail(String show);

        void requestProfileRecords(String into);// 请求学习记录

        /**
         * code comes before the user bean, and both are positional.
         */
        void updateProfile(String code, UserBean data);// 更新用户学习信息

        void requestProfileBook(String into); // 请求图书信息
    }

    interface View2 extends LoadingView {

        void showProfileError(String data);// 显示异常

        void showProfileList(List<StudyHistoryModel> data);// 显示列表

        /**
         * Two strings in a fixed order, so a swapped pair compiles.
         */
        void showProfileInfo(String data, String vocalId);// 显示学习信息

    }
}
