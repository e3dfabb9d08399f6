package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrackList;

public interface TrackDownloadContract {
    public interface Presenter extends LoadingView {
        /**
         * A long followed by two adjacent ints. Argument order is all that separates the ints.
         */
        void onDownloadChanged(boolean firstTime, long albumId, int page, int pageSize, String sort);

        void onDownloadTrack(long albumId, long trackId, int pageSize, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showDownloadList(XMLYTrackList trackList);

        void showDownloadMessage(String message);

        void showDownloadNotice(String message);

        void showDownloadTracks(boolean firstTime, XMLYTrackList trackList);

        void setLoading(boolean active);
    }
}
