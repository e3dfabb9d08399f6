/*
 * Fetches an album's details and its tracks in a given sort order, both keyed by the same long
 * album id. The view receives the album, its XMLYTrack list, an error message, or a separate tip
 * message.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;
import com.calneria.nordarix.player.model.XMLYTrack;

import java.util.List;

public interface AlbumTrackContract {
    public interface Presenter extends LoadingView {
        /**
         * Takes a long, as AlbumPlayContract.loadAlbum does.
         */
        void loadAlbumDetail(long albumId);

        void loadTracks(long albumId, String sort);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAlbumError(String message);

        void showAlbumInfo(XMLYAlbum album);

        void showAlbumTip(String message);

        void showAlbumTracks(List<XMLYTrack> list);
    }
}
