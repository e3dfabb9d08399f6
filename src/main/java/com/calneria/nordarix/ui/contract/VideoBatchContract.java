package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface VideoBatchContract {
    interface View extends BaseView<Presenter> {
        void showVideoList(List<VideoBookModel> list);

        void showVideoListFailed(String message);
    }

    interface Presenter extends BasePresenter {
        /**
         * ids is one String here, unlike the int page number of the search contracts.
         */
        void loadBatchVideo(String ids);
    }
}
