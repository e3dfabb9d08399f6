/*
 * Loads track pages and last-played tracks for an album, with a flag for the first page request.
 * The view receives an XMLYTrackList or an error message, and it also gets a setLoading call with
 * a boolean.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrackList;

public interface TrackDownloadContract {
    public interface Presenter extends LoadingView {
        void requestTrackPage(boolean firstTime, long albumId, int page, int pageSize, String sort);

        void requestLastPlayTracks(long albumId, long trackId, int pageSize, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLastPlayTracks(XMLYTrackList trackList);

        void showLastPlayTracksError(String message);

        void showTrackPageError(String message);

        void showTrackPage(boolean firstTime, XMLYTrackList trackList);

        void setLoading(boolean active);
    }
}
