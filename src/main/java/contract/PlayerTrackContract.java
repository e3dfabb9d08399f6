package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.player.model.XMLYTrack;
import com.calneria.nordarix.player.model.XMLYTrackList;

import java.util.List;

public interface PlayerTrackContract {
    public interface Presenter extends LoadingView {
        /**
         * Same boolean, long, int, int, String shape as TrackDownloadContract.onDownloadChanged
         * and TrackAlbumContract.onDownloadState.
         */
        void onTrackChanged(boolean isRefresh, long albumId, int pageNum, int pageSize, String sort);

        void onTrackNotice(long albumId, String sort);

        void onTrackPlayed(long albumId, XMLYTrack track);

        /**
         * Two adjacent longs; swapping them compiles without warning.
         */
        void onTrackState(boolean isRefresh, long albumId, long trackId, int pageSize, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showPlayerError(String error);

        void showPlayerList(List<XMLYTrack> list);

        void showPlayerMessage(String message);

        void showPlayerQueue(boolean isRefresh, XMLYTrackList trackList);

        void showPlayerTitle(String title);

        void showPlayerTrack(XMLYTrack track, String url);

        void showPlayerTracks(boolean isRefresh, XMLYTrackList trackList);
    }
}
