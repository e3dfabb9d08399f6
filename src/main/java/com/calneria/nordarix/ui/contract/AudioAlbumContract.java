/*
 * Declares a View and Presenter for browsing audio albums by an int category id: metadata, tags
 * and album pages each load with it. Two Presenter methods load albums, one filtered by tag name
 * and one by metadata attribute, while the View declares one showAlbumList and one
 * showAlbumListFaild for album results.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;

import java.util.List;

public interface AudioAlbumContract {

    interface View extends BaseView<Presenter> {

        void showMetaDataList(List<XMLYMetaData> dataList);

        void showMetaDataListFaild(String msg);

        void showTagList(List<XMLYTag> tagList);

        void showTagListFaild(String msg);

        void showAlbumList(XMLYAlbumList albumList);

        void showAlbumListFaild(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadMetaDataList(int categoryId);

        /**
         * Tags depend on both categoryId and calcDimension.
         */
        void loadTagList(int categoryId, int calcDimension);

        /**
         * Albums are filtered by category and tag; calcDimension, page and count are ints.
         */
        void loadAlbumList(int categoryId, String tagName, int calcDimension, int page, int count);

        /**
         * Takes the same int paging arguments as loadAlbumList, with metadataAttr in place of
         * tagName.
         */
        void loadMetaDataAlbumList(int categoryId,String metadataAttr, int calcDimension, int page,int count);
    }

}
