/*
 * Pages through a video list. The presenter loads videos by category id and page number, and the
 * view gets a VideoBookModel list or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface VideoListContract {

    interface View extends BaseView<Presenter> {
        void showVideoList(List<VideoBookModel> list);

        void showVideoListFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadVideo(String categoryId, int pageNo);
    }
}
