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
        void onDownloadCheck(boolean z, long j);

        /**
         * Matches the long, long, String shape of showDownloadProgress.
         */
        void onDownloadProgress(long j, long j2, String str);

        void onDownloadSize(long j, long j2);

        /**
         * Five positional values. The two adjacent ints are interchangeable as far as the compiler
         * is concerned.
         */
        void onDownloadState(boolean z, long j, int i, int i2, String str);

        void onDownloadUpdate(long j, long j2, int i, String str);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAlbumDetail(XMLYAlbum xMLYAlbum);

        void showAlbumMessage(String str);

        void showDownloadError(String str);

        void showDownloadProgress(long j, long j2, String str);

        void showDownloadTip(String str);

        void showTrackDownload(boolean z, XMLYTrackList xMLYTrackList);

        void showTrackQueue(XMLYTrackList xMLYTrackList);

        void showTrackSelection(XMLYTrackList xMLYTrackList);
    }
}
