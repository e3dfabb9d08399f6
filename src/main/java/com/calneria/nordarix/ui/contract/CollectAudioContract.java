/*
 * Pairs a view and presenter for a paged list of collected XMLYAlbum items and for deleting one by
 * String id; every presenter method returns void, so results reach the screen only through the
 * View callbacks.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface CollectAudioContract {

    interface View extends BaseView<Presenter> {
        void showCollectAudioList(List<XMLYAlbum> list);
        void showCollectAudioListFailed(String message);
        void showDeleteCollect(Boolean isSuccess);
        void showDeleteCollectFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadCollectAudio(int page,int pagesize);
        void deleteCollectAudio(String id);
    }
}
