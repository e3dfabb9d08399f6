/*
 * Has the same shape as the audio collection contract but for VideoBookModel entries: paged
 * loading with page and size, and deletion by String id. Because the presenter methods return
 * void, outcomes reach the screen only through the View callbacks.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface CollectVideoContract {

    interface View extends BaseView<Presenter> {
        void showCollectVideoList(List<VideoBookModel> list);
        void showCollectVideoListFailed(String message);
        void showDeleteCollect(Boolean isSuccess);
        void showDeleteCollectFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadCollectVideo(int page,int pagesize);
        void deleteCollectVideo(String id);
    }
}
