package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Video2ndCategoryModel;

import java.util.List;

/**
 * 用途  视频分类列表的契约
 */
public interface VideoCategoryListContract {
    /**
     * Presenter is bound through BaseView to the View2 declared here.
     */
    interface Presenter extends BaseView<View2> {
        void showVideoListCategoryError(String message);  // 显示分类列表错误信息
        /**
         * Takes the list plus categoryId, in that order.
         */
        void showVideoListCategories(List<Video2ndCategoryModel> list,String categoryId);  // 显示视频类别明细信息
    }

    interface View2 extends LoadingView {
        /**
         * The parent category arrives as a single id string.
         */
        void requestVideoListCategories(String categoryId);// 获取视频类别列表

    }

}
