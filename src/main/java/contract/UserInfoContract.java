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

        void requestInfoDetail(String localInfo); // 请求用户信息明细


        void requestInfoList(String loadDetail); // 请求用户信息列表

        void requestInfoUpdate(String auth);// 请求用户更新信息

        /**
         * This is the only presenter method here that takes a UserBean instead of a String.
         */
        void saveInfo(UserBean auth);// 保存用户信息

        void requestInfoStatus(String loadDetail); // 请求用户信息状态

    }

    interface View2 extends LoadingView {
        /**
         * additionalAmount is a primitive int and cannot be null.
         */
        void showInfoProgress(String into, String serialNumber, int additionalAmount); // 显示用户信息进度

        void showInfoList(List<StudyHistoryModel> history); // 显示用户信息列表

        /**
         * Four strings in a fixed order, so the compiler cannot catch a swapped pair.
         */
        void showInfoDetail(String into, String serialNumber, String userId, String imgUrl); // 显示用户信息明细


    }
}
