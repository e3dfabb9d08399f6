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
        void onTrackProgress(long albumId, long trackId, int pageSize, String sort);

        /**
         * Takes long, int, int, String, the same shape as TrackFileContract.onFileStatus.
         */
        void onTrackStatus(long albumId, int pageNum, int pageSize, String sort);

        void onTrackUpdate(long albumId, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showTrackAlbum(XMLYTrackList trackList);

        void showTrackError(String error);

        void showTrackList(List<XMLYTrack> list);

        void showTrackMessage(String message);

        void showTrackPlaylist(XMLYTrackList trackList);

        void showTrackTitle(String title);
    }
}
