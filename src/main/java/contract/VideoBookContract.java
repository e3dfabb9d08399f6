package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * 用途  契约视频播放
 */
public interface VideoBookContract {

    interface Presenter extends BaseView<View2> {

        void showSearchError(String message); // 视频搜索错误

        void showVideoBooks(List<VideoBookModel> data);// 显示视频信息

        /**
         * success is a boxed Boolean and may be null. Unboxing a null throws
         * NullPointerException.
         */
        void showCollectResult(String videoId, boolean collect, Boolean success);// 显示收藏结果

    }

    interface View2 extends LoadingView {

        /**
         * pageNo is an int here, while updateCollectStatus takes a boolean flag.
         */
        void searchVideos(String keyword, int pageNo);// 搜索视频

        void updateCollectStatus(String videoId, boolean collect);// 修改收藏状态
    }
}
