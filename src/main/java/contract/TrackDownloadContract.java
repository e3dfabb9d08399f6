package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrackList;

public interface TrackDownloadContract {
    public interface Presenter extends LoadingView {
        /**
         * A long followed by two adjacent ints. Argument order is all that separates the ints.
         */
        void onDownloadChanged(boolean z, long j, int i, int i2, String str);

        void onDownloadTrack(long j, long j2, int i, String str);
    }

    public interface View2 extends BaseView<Presenter> {
        void showDownloadList(XMLYTrackList xMLYTrackList);

        void showDownloadMessage(String str);

        void showDownloadNotice(String str);

        void showDownloadTracks(boolean z, XMLYTrackList xMLYTrackList);

        void setLoading(boolean active);
    }
}
