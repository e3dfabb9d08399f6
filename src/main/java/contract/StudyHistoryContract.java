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

        void queryHistory(String id);

        void removeHistory(String id);

        void uploadHistory(UserBean localInfo);

        // 同步或设置历史记录开关
        void setSyncEnabled(boolean isUpload);

        // 请求指定书籍学习历史
        void requestHistoryByBook(String bookId);

        // 删除指定学习历史
        void deleteHistory(String historyId);

        // 加载学习历史明细
        void loadHistoryDetail(String historyId);


        // 同步学习历史
        void syncHistory(String bookId, String md5, String dat1);


    }

    /**
     * Implementations must also provide every LoadingView method.
     */
    interface Presenter extends LoadingView {

        void showHistoryList(List<StudyHistoryModel> history);// 显示学习历史列表

        void showHistoryAdded(String s, String userId, String historyId);// 显示历史记录增加结果

        /**
         * additionalAmount is a primitive int, so it always carries a value and is never null.
         */
        void showStudyProgress(String bookId, String bookVersion, int additionalAmount);

        void showHistoryUpdated(String bookId, String bookVersion, String s);//修改历史记录后返回结果

        void showHistoryDeleted(String bookId, String bookVersion);// 历史记录删除显示结果

    }
}
