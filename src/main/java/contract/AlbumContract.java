/*
 * Pairs an album request that takes no arguments with two view outcomes: a list of XMLYAlbum on
 * success or a message on failure.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface AlbumContract {
    public interface Presenter extends LoadingView {
        void loadAlbums();
    }

    public interface View2 extends BaseView<Presenter> {
        void showAlbumError(String message);

        void showAlbums(List<XMLYAlbum> list);
    }
}
