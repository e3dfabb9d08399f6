package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookListModel;

public interface Video2ndCategoryListContract {
    interface View extends BaseView<Presenter> {
        void show2ndCategoryVideoList(VideoBookListModel data);

        void show2ndCategoryVideoListFailed(String message);
    }

    interface Presenter extends BasePresenter {
        /**
         * Paging uses page and limit. The whole page comes back as one VideoBookListModel.
         */
        void get2ndCategoryVideoList(String video2ndCategoryId,int page, int limit, String attr);
    }

}
