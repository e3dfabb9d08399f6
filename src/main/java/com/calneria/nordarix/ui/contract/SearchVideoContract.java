/*
 * Handles video search. The presenter runs a paged keyword search and changes a video's collected
 * state, and the view gets a VideoBookModel list or a message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface SearchVideoContract {

    interface View extends BaseView<Presenter> {
        void showSearchResult(List<VideoBookModel> list);

        void showSearchResultFailed(String message);

        /**
         * result is a boxed Boolean and may be null, while isCollect is a primitive and cannot be.
         */
        void showVideoCollectStatus(String videoId, boolean isCollect, Boolean result);
    }

    interface Presenter extends BasePresenter {
        void search(String keyword, int pageNo);

        /**
         * Takes a videoId. The matching View callback is showVideoCollectStatus.
         */
        void updateCollectVideo(String videoId, boolean isCollect);
    }
}
