package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * 用途  视频列表的显示的契约
 */
public interface VideoListContract2 {
    /**
     * Presenter is bound through BaseView to the View2 declared below.
     */
    interface Presenter extends BaseView<View2> {
        void requestVideoList(String categoryId); // 获取指定视频列表数据

        /**
         * Takes a list of VideoBookModel, despite the parameter name categoryName.
         */
        void showVideoList(List<VideoBookModel> categoryName);// 显示视频列表信息

        void requestVideoCategory(String categoryId);// 获取视频分类数据

        void requestVideoDetail(String id);// 请求视频明细信息
    }

    interface View2 extends LoadingView {
        void showVideoListError(String mime, String id);// 显示视频列表错误

        /**
         * Two positional booleans, so swapping them compiles.
         */
        void setVideoListState(boolean item, boolean id);// 视频列表状态的显示

    }
}
