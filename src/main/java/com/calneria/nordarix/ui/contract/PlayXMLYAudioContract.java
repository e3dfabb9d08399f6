/*
 * Serves an XMLY album screen. Its presenter loads album detail, pages of tracks by page, page
 * size and sort, recent tracks around a given track, one track's playable URL, and a track list
 * for download. Three of the view's callbacks carry a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrackList;

public interface PlayXMLYAudioContract {
    interface View extends BaseView<Presenter> {
        void showAlbumDetail(XMLYAlbum album);

        void showAlbumDetailFailed(String message);

        void showAlbumBrowse(boolean isRefresh, XMLYTrackList result);

        void showAlbumBrowseFailed(String message);

        void showLastPlayTracks(XMLYTrackList result);

        void showLastPlayTracksFailed(String message);

        /**
         * albumId and trackId travel with the URL, so the view can tell which track a URL belongs
         * to.
         */
        void showAudioUrl(long albumId,long trackId,String url);

        void showDownloadTrack(XMLYTrackList result);
    }

    interface Presenter extends BasePresenter {
        void loadAlbumDetail(boolean isRefresh, long albumId);

        void loadAlbumBrowse(boolean isRefresh, long albumId, int page, int pageSize, String sort);

        void loadLastPlayTracks(long albumId, long trackId, int count, String sort);

        void loadAudioUrl(long albumId,long trackId);

        void loadDownloadTrack(long albumId,long trackId,String sort);
    }
}
