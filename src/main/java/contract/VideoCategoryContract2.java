/*
 * Declares a video category screen whose presenter loads the category list or a categoryId's
 * videos by page index, and whose view receives category lists, video book lists, a category error
 * and messages.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface VideoCategoryContract2 {

    interface VideoCategoryPresenter extends LoadingView {
        void loadCategories();
        void loadVideosByCategory(String categoryId, int pageIndex);
    }

    interface VideoCategoryView extends BaseView<VideoCategoryPresenter> {


        void showCategoriesError(String message);

        void showCategories(List<Video2ndCategoryModel> videoCategories);

        void showVideoBooks(List<VideoBookModel> videoBooks);

        void showMessage(String string);
    }
}
