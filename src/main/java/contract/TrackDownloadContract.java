package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrackList;

public interface TrackDownloadContract {
    public interface Presenter extends LoadingView {
        /**
         * A long followed by two adjacent ints. Argument order is all that separates the ints.
         */
        void onDownloadChanged(boolean downloading, long albumId, int page, int position, String message);

        void onDownloadTrack(long albumId, long trackId, int position, String message);
    }

    public interface View2 extends BaseView<Presenter> {
        void showDownloadList(XMLYTrackList result);

        void showDownloadMessage(String message);

        void showDownloadNotice(String trackUrl);

        void showDownloadTracks(boolean showTracks, XMLYTrackList trackList);

        void setLoading(boolean active);
    }
}
