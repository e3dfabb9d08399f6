/*
 * Declares a View and Presenter that load several albums at once from a single String of album ids
 * and show them as a list or as a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface BatchAlbumContract {

    interface View extends BaseView<Presenter> {

        void showAlbumList(List<XMLYAlbum> albumList);

        void showAlbumListFaild(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadAlbumList(String albumIds);
    }

}
