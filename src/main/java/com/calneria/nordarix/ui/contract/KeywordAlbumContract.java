/*
 * Searches albums by keyword with an explicit page index and page size. Results reach the view as
 * an XMLYAlbum list, and failures arrive as a message through showAlbumListFaild.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface KeywordAlbumContract {

    interface View extends BaseView<Presenter> {
        void showAlbumList(List<XMLYAlbum> list);
        void showAlbumListFaild(String message);
    }

    interface Presenter extends BasePresenter {
        void loadKeywordAlbumList(String keyword,int pageIndex,int pageSize);
    }
}
