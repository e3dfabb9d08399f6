package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

/**
 * View2 is bound to this Presenter through BaseView.
 */
public interface TrackContract {
    public interface Presenter extends LoadingView {
        /**
         * The two leading longs are adjacent, so mixing them up still compiles.
         */
        void onTrackProgress(long j, long j2, int i, String str);

        /**
         * Takes long, int, int, String, the same shape as TrackFileContract.onFileStatus.
         */
        void onTrackStatus(long j, int i, int i2, String str);

        void onTrackUpdate(long j, String str);
    }

    public interface View2 extends BaseView<Presenter> {
        void showTrackAlbum(XMLYTrackList xMLYTrackList);

        void showTrackError(String str);

        void showTrackList(List<XMLYTrack> list);

        void showTrackMessage(String str);

        void showTrackPlaylist(XMLYTrackList xMLYTrackList);

        void showTrackTitle(String str);
    }
}
