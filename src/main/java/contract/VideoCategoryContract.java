package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Video2ndCategoryModel;

import java.io.File;
import java.util.List;

/**
 * 用途  视频分类的契约
 */
public interface VideoCategoryContract {

    /**
     * View2 is bound through BaseView to this contract's Presenter.
     */
    interface View2 extends BaseView<Presenter> {
        /**
         * Takes the list together with a category name string.
         */
        void showVideoCategories(List<Video2ndCategoryModel> list,String categoryName);// 显示视频类别明细信息

        void showVideoCategoryError(String message); // 显示分类异常

    }

    interface Presenter extends LoadingView {
        void requestVideoCategories(String categoryId); // 获取视频分类数据
        /**
         * Receives a java.io.File rather than a path string.
         */
        void uploadLog(File file); // 上传文件
    }

}
