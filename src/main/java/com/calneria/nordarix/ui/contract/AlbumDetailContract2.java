/*
 * Declares a View and Presenter that load one album's detail by id and change its collect state.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;

public interface AlbumDetailContract2 {

    interface View extends BaseView<Presenter> {

        void showAlbumDetail(XMLYAlbum album);

        void showAlbumDetailFailed(String msg);

        /**
         * Takes isAddCollect beside success, so one callback can report either direction of
         * addCollect.
         */
        void showAddCollectResult(boolean isAddCollect, boolean success);
    }


    interface Presenter extends BasePresenter {

        void loadAlbumDetail(long albumId);

        void addCollect(long albumId, boolean isAddCollect);
    }

}
