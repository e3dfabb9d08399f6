package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrackList;

/**
 * View2 is bound to this Presenter through BaseView.
 */
public interface TrackAlbumContract {
    public interface Presenter extends LoadingView {
        void onDownloadCheck(boolean flag, long albumId);

        /**
         * Matches the long, long, String shape of showDownloadProgress.
         */
        void onDownloadProgress(long albumId, long trackId, String tag);

        void onDownloadSize(long albumId, long trackId);

        /**
         * Five positional values. The two adjacent ints are interchangeable as far as the compiler
         * is concerned.
         */
        void onDownloadState(boolean flag, long albumId, int page, int count, String tag);

        void onDownloadUpdate(long albumId, long trackId, int trackSortBy, String tag);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAlbumDetail(XMLYAlbum xMLYAlbum);

        void showAlbumMessage(String message);

        void showDownloadError(String message);

        void showDownloadProgress(long albumId, long trackId, String url);

        void showDownloadTip(String message);

        void showTrackDownload(boolean flag, XMLYTrackList trackList);

        void showTrackQueue(XMLYTrackList xMLYTrackList);

        void showTrackSelection(XMLYTrackList xMLYTrackList);
    }
}
