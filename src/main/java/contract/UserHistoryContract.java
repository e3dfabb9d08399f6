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

        void requestUserHistory(String userId);// 请求用户历史信息

        void saveUserInfo(UserBean localInfo);// 保存用户信息

        void requestUserStatus(String userId);

        void requestUserBook(String userId);

        void requestUserRecords(String userId);// 用户学习历史

        void deleteUserHistory(String historyId);// 删除用户历史

        /**
         * updateServer comes before the user bean. Both are positional.
         */
        void updateUserInfo(String updateServer, UserBean localInfo); // 更新用户信息

        void queryUserHistory(String userId);// 查询用户历史
    }

    interface View2 extends LoadingView {
        void showUserHistory(String s, String serialNumber);// 显示用户历史
        /**
         * additionalAmount is a primitive int and cannot be null.
         */
        void showHistoryProgress(String serialNumber, String dataId, int additionalAmount);// 显示历史记录进度
        void showHistoryRecords(List<StudyHistoryModel> history);// 显示历史记录list
        /**
         * Two strings in a fixed order, so swapping them compiles silently.
         */
        void showHistoryDeleted(String serialNumber, String s);// 显示历史记录删除结果

    }
}
