/*
 * Feeds an album's track lists to the view: paged loads, a page built around a last-played track
 * id, locally stored tracks, and an authorised URL for one track. Paged and located results arrive
 * as an XMLYTrackList with a refresh flag, while local tracks arrive as a plain XMLYTrack list.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface PlayerTrackContract {
    public interface Presenter extends LoadingView {
        /**
         * Same boolean, long, int, int, String shape as TrackDownloadContract.requestTrackPage
         * and TrackAlbumContract.requestTrackPage.
         */
        void loadTrackPage(boolean isRefresh, long albumId, int pageNum, int pageSize, String sort);

        void loadLocalTracks(long albumId, String sort);

        void loadAuthUrl(long albumId, XMLYTrack track);

        /**
         * Takes a track id as a long where loadTrackPage takes an int page number; both also take
         * a page size and a sort string.
         */
        void loadLastPlayTracks(boolean isRefresh, long albumId, long trackId, int pageSize, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showLocalTracksError(String error);

        void showLocalTracks(List<XMLYTrack> list);

        void showTrackPageError(String message);

        void showLocatedTrackPage(boolean isRefresh, XMLYTrackList trackList);

        void showTrackListError(String message);

        /**
         * This is the only view callback that pairs an XMLYTrack with a URL string.
         */
        void startTrackDownload(XMLYTrack track, String url);

        void showTrackPage(boolean isRefresh, XMLYTrackList trackList);
    }
}
