/*
 * Declares a View and Presenter for an audio player screen that covers album detail, collecting,
 * the playing track, track lists, audio URLs and album suggestions. Tracks are addressed by an
 * album id and a track id, both longs. Most loads have a success and a failure callback on the
 * View, but showPlayingTrack, showDownloadTrack and showAudioUrl have no failure counterpart.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AudioStudyHistoryModel;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface AudioPlayerContract {

    interface View extends BaseView<Presenter> {

        void showAlbumDetail(XMLYAlbum album);

        void showAlbumDetailFailed(String msg);

        void showAddCollectResult(boolean isAddCollect,boolean success);

        void showPlayingTrack(AudioStudyHistoryModel history);

        void showLastPlayTracks(XMLYTrackList trackList);

        void showLastPlayTracksFailed(String msg);

        void showDownloadTrack(XMLYTrackList trackList);

        /**
         * Receives albumId and trackId along with the URL, so a late answer can be matched to the
         * track it was requested for.
         */
        void showAudioUrl(long albumId,long trackId,String url);

        void showGuessLikeAlbum(List<XMLYAlbum> albumList);

        void showGuessLikeAlbumFailed(String msg);

        void showRelativeAlbums(List<XMLYAlbum> albumList);

        void showRelativeAlbumsFailed(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadAlbumDetail(boolean isAddPlayTimer,long albumId);

        void loadLastPlayTracks(long albumId,long trackId,int trackCount,String isAsc);

        void loadDownloadTrack(long albumId,long trackId,String isAsc);

        void loadAudioUrl(long albumId,long trackId);

        void loadPlayingTrack(long albumId,long trackId);

        /**
         * Takes only an image size and no album id, unlike loadRelativeAlbums.
         */
        void loadGuessLikeAlbum(int imageSize);

        void loadRelativeAlbums(long albumId);

        void addCollect(long albumId, boolean isAddCollect);
    }

}
