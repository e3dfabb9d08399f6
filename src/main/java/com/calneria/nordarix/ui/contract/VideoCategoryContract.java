/*
 * Backs a video category screen. The presenter loads videos by category id and page number and
 * loads subcategories with no arguments. The view gets each list, and each has its own failure
 * callback.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface VideoCategoryContract {
    interface View extends BaseView<Presenter> {
        void showVideoList(List<VideoBookModel> list);

        void showVideoListFailed(String message);

        void show2ndCategory(List<Video2ndCategoryModel> list);

        void show2ndCategoryFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadVideo(String categoryId, int pageNo);

        void loadAll2ndCategory();
    }
}
