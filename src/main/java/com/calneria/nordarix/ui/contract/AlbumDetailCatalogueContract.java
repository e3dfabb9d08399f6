/*
 * Declares a View and Presenter for an album's track listing: downloaded tracks by album id and
 * sort string, a paged album browse, and a run of tracks around a given track id. Each of the
 * three loads has a success callback on the View and a failure callback that takes a message
 * string.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface AlbumDetailCatalogueContract {

    interface View extends BaseView<Presenter> {

        void showDownloadTrack(List<XMLYTrack> list);

        void showDownloadTrackFailed(String msg);

        void showAlbumBrowse(XMLYTrackList trackList);

        void showAlbumBrowseFaild(String msg);

        void showLastPlayTracks(XMLYTrackList trackList);

        void showLastPlayTracksFailed(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadDownloadTrack(long albumId,String sort);

        void loadAlbumBrowse(long albumId,int page,int pageSize,String sort);

        void loadLastPlayTracks(long albumId,long trackId,int trackCount,String isAsc);
    }

}
