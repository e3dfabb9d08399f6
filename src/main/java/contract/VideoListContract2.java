/*
 * Declares requesting and deleting video study history on View2, a LoadingView. Presenter methods,
 * typed through BaseView with View2, take the video list, a deleted book id or errors.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * 用途  视频列表的显示的契约
 */
public interface VideoListContract2 {
    interface Presenter extends BaseView<View2> {
        void showVideoStudyHistoryError(String message); // 显示视频学习历史错误

        void showVideoList(List<VideoBookModel> categoryName);// 显示视频列表信息

        void showDeleteHistoryError(String message);// 显示删除历史错误

        void showHistoryDeleted(String bookId);// 显示删除历史结果
    }

    interface View2 extends LoadingView {
        void deleteVideoStudyHistory(String userId, String bookId);// 删除视频学习历史

        /**
         * Both arguments are positional booleans, so swapped arguments still compile.
         */
        void requestVideoStudyHistory(boolean showProgress, boolean remote);// 请求视频学习历史

    }
}
