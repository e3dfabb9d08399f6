/*
 * Fetches an album's tracks three ways, by page, around a last-played track, and from local
 * storage, each with a sort string. Paged and last-played results arrive as an XMLYTrackList,
 * local ones as a plain XMLYTrack list, and each way has its own error callback.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface TrackContract {
    public interface Presenter extends LoadingView {
        void requestLastPlayTracks(long albumId, long trackId, int pageSize, String sort);

        void requestTrackPage(long albumId, int pageNum, int pageSize, String sort);

        void requestLocalTracks(long albumId, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLastPlayTracks(XMLYTrackList trackList);

        void showLocalTracksError(String error);

        void showLocalTracks(List<XMLYTrack> list);

        void showTrackPageError(String message);

        void showTrackPage(XMLYTrackList trackList);

        void showLastPlayTracksError(String message);
    }
}
