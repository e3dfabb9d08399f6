/*
 * Has a single presenter call, which loads video subcategories by id. The view gets the list along
 * with a category id, or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Video2ndCategoryModel;

import java.util.List;

public interface Video2ndCategoryContract2 {
    interface View extends BaseView<Presenter> {
        void show2ndCategory(List<Video2ndCategoryModel> list,String video2ndCategoryId);

        void show2ndCategoryFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void get2ndCategory(String video2ndCategoryId);
    }
}
