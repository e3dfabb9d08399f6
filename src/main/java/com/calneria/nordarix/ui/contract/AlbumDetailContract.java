/*
 * Declares a View and Presenter for album detail: a paged album browse and a run of tracks around
 * a last-played track id. Each load has a success and a failure callback on the View.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.io.File;

public interface AlbumDetailContract {

    interface View extends BaseView<Presenter> {

        void showAlbumBrowse(XMLYTrackList trackList);

        void showAlbumBrowseFaild(String msg);

        void showLastPlayTracks(XMLYTrackList trackList);

        void showLastPlayTracksFaild(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadAlbumBrowse(long albumId,int page,int pageSize,String isAsc);

        void loadLastPlayTracks(long albumId,long trackId,int trackCount,String isAsc);

        /**
         * No View method in this contract reports the outcome of this upload.
         */
        void uploadAudioData(File file);
    }

}
