/*
 * Coordinates the video home screen. The presenter loads a VideoConfigModel, combined video data,
 * and a list of second-level categories, and the View has one success callback and one failure
 * callback for each of these three.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.RxDoubleVideoDataModel;
import com.calneria.nordarix.model.Video2ndCategoryModel;
import com.calneria.nordarix.model.VideoConfigModel;

import java.util.List;

public interface HomeVideoContract {

    interface View extends BaseView<Presenter> {

        void showVideoConfig(VideoConfigModel videoConfig);
        void showVideoConfigFailed(String message);
        void showVideoData(RxDoubleVideoDataModel videoDataModel);
        void showVideoDataFailed(String message);

        void show2ndCategory( List<Video2ndCategoryModel> resultEntity);
        void show2ndCategoryFailed(String message);


    }

    interface Presenter extends BasePresenter {

        void loadVideoConfig(boolean spinnerVisibility);
        /**
         * Unlike the other loads, loadVideoApiConfig takes no spinner flag and has no View
         * callback of its own.
         */
        void loadVideoApiConfig();
        void loadVideoData(boolean spinnerVisibility);
        void loadVideoList(boolean spinnerVisibility);
    }
}
