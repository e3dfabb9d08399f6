/*
 * Loads albums filtered by category, a metadata attribute string and a calculation dimension,
 * paged by number and size. The view gets the whole XMLYAlbumList object rather than a List.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbumList;

public interface MetaDataAlbumContract {

    interface View extends BaseView<Presenter> {
        void showAlbumList(XMLYAlbumList list);
        void showAlbumListFaild(String message);
    }

    interface Presenter extends BasePresenter {
        void loadMetaDataAlbumList(int categoryId, String metadataAttr, int calcDimension, int pageNo, int pageSize);
    }
}
