/*
 * Declares a Presenter and View for a classified video search: videos load by category id, page,
 * limit and an attribute JSON string. The View receives a VideoBookListModel together with the
 * category id and the attribute string.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookListModel;

import java.io.File;

public interface ClassifySearchContract {


    interface Presenter extends BasePresenter {
        /**
         * attrJson is a String and is passed back to showBookList.
         */
        void loadVideoList(String categoryId, int page, int limit, String attrJson);

        void apiStatistics(String apiName);

        /**
         * No View method in this contract reports the outcome of this upload or of apiStatistics.
         */
        void uploadVideoData(File file);
    }


    interface View extends BaseView<Presenter> {

        void showBookList(VideoBookListModel videoBookListModel, String categoryId, String attrJson);
    }
}
