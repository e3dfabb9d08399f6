/*
 * Loads an album with its tracks: the album detail with a flag, a track page, local tracks, a
 * last-played window, and the audio URL for one pair of album and track ids. Each track query
 * answers with an XMLYTrackList through its own callback, and errors arrive as plain messages.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrackList;

public interface TrackAlbumContract {
    public interface Presenter extends LoadingView {
        void requestAlbum(boolean refresh, long albumId);

        /**
         * Matches the long, long, String shape of showAudioUrl.
         */
        void requestLocalTracks(long albumId, long trackId, String sort);

        void requestAudioUrl(long albumId, long trackId);

        /**
         * Its boolean-first layout matches showTrackPage.
         */
        void requestTrackPage(boolean flag, long albumId, int page, int count, String sort);

        void requestLastPlayTracks(long albumId, long trackId, int pageSize, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAlbumDetail(XMLYAlbum xMLYAlbum);

        void showAlbumMessage(String message);

        void showTrackPageError(String message);

        void showAudioUrl(long albumId, long trackId, String url);

        void showTracksError(String message);

        void showTrackPage(boolean flag, XMLYTrackList trackList);

        void showLocalTracks(XMLYTrackList xMLYTrackList);

        void showLastPlayTracks(XMLYTrackList xMLYTrackList);
    }
}
