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
        void onTrackChanged(boolean z, long j, int i, int i2, String str);

        void onTrackNotice(long j, String str);

        void onTrackPlayed(long j, XMLYTrack xMLYTrack);

        /**
         * Two adjacent longs; swapping them compiles without warning.
         */
        void onTrackState(boolean z, long j, long j2, int i, String str);
    }

    public interface View2 extends BaseView<Presenter> {
        void showPlayerError(String str);

        void showPlayerList(List<XMLYTrack> list);

        void showPlayerMessage(String str);

        void showPlayerQueue(boolean z, XMLYTrackList xMLYTrackList);

        void showPlayerTitle(String str);

        void showPlayerTrack(XMLYTrack xMLYTrack, String str);

        void showPlayerTracks(boolean z, XMLYTrackList xMLYTrackList);
    }
}
