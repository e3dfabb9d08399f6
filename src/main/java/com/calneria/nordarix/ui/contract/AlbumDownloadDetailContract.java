/*
 * Declares a View and Presenter for a downloaded album: the album loads by id and its tracks by
 * album id and a sort string. Each load is answered on the View by a success callback or by a
 * failure callback with a message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;

import java.util.List;

public interface AlbumDownloadDetailContract {

    interface View extends BaseView<Presenter> {

        void showDownloadAlbum(XMLYAlbum album);

        void showDownloadAlbumFailed(String msg);

        void showDownloadTrack(List<XMLYTrack> trackList);

        void showDownloadTrackFailed(String msg);
    }


    interface Presenter extends BasePresenter {

        void loadDownloadAlbum(long albumId);

        void loadDownloadTrack(long albumId,String sort);
    }

}
