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
        void requestVideoDownload(VideoBookListModel data, String k, String expireTime);// 视频下载请求
    }

    /**
     * Download state, file and error all arrive through this view, which must also implement
     * LoadingView.
     */
    interface View2 extends LoadingView {
        // 下载状态
        void showDownloadState(String faceId, int state, int percent, String faceUrl);

        // 下载文件
        void showDownloadFile(File bytes);

        /**
         * Only a message string is passed, with no state code.
         */
        void showDownloadError(String message);
    }
}
