/*
 * Declares a View and Presenter for an album's track listing with paging flags and audio URL
 * lookup. The browse load and the last-played load take isLoadMore, and the View's success
 * callbacks for them also take an isLoadMore flag next to the XMLYTrackList.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface AlbumDetailCatalogueContract2 {

    interface View extends BaseView<Presenter> {

        void showDownloadTrack(List<XMLYTrack> list);

        void showDownloadTrackFailed(String msg);

        void showAlbumBrowse(boolean isLoadMore, XMLYTrackList trackList);

        void showAlbumBrowseFaild(String msg);

        void showLastPlayTracks(boolean isLoadMore, XMLYTrackList trackList);

        void showLastPlayTracksFailed(String msg);

        void showAudioUrl(XMLYTrack track, String url);
    }


    interface Presenter extends BasePresenter {

        void loadDownloadTrack(long albumId,String sort);

        void loadAlbumBrowse(boolean isLoadMore, long albumId, int page, int pageSize, String sort);

        void loadLastPlayTracks(boolean isLoadMore, long albumId,long trackId,int trackCount,String isAsc);

        /**
         * Takes the whole XMLYTrack rather than a track id, and showAudioUrl takes that track
         * together with the URL string, so a result can be tied to the track it belongs to.
         */
        void loadAudioUrl(long albumId, XMLYTrack track);
    }

}
