/*
 * Lets a track list screen page through an album's tracks by page, page size and sort, and fetch a
 * count of recent tracks for a given track. The view gets an XMLYTrackList or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.player.model.XMLYTrackList;

public interface PlayXMLYAudioContract2 {
    interface View extends BaseView<Presenter> {

        void showAlbumBrowse(boolean isRefresh,XMLYTrackList result);

        void showAlbumBrowseFaild(String message);

        void showLastPlayTracks(XMLYTrackList result);

        void showLastPlayTracksFaild(String message);
    }

    interface Presenter extends BasePresenter {

        void loadAlbumBrowse(boolean isRefresh,long albumId, int page, int pageSize, String sort);

        void loadLastPlayTracks(long albumId, long trackId, int count, String sort);
    }
}
