package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookListModel;

import java.io.File;

/**
 * 用途  契约视频下载 Contract
 */
public interface VideoDownloadContract  {

    interface Presenter extends BaseView<View2> {

        /**
         * Takes the model plus two strings in a fixed order, so a swapped pair compiles.
         */
        void showBookLists(VideoBookListModel data, String categoryId, String attrId);// 显示书单
    }

    /**
     * Book list requests, file uploads and statistics reports all go through this view, which must
     * also implement LoadingView.
     */
    interface View2 extends LoadingView {
        // 请求书单
        void requestBookLists(String categoryId, int page, int pageSize, String attrId);

        // 上传文件
        void uploadLog(File file);

        /**
         * Only the statistics key string is passed, with no state code.
         */
        void reportStatistics(String name);
    }
}
