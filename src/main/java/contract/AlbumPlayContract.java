/*
 * Loads one album by its long id and sets whether it is collected. The view gets the album, an
 * error message, or the collect state paired with whether the change succeeded.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

public interface AlbumPlayContract {
    public interface View2 extends BaseView<Presenter> {
        void showAlbum(XMLYAlbum album);

        void showCollectResult(boolean collect, boolean success);

        void showAlbumError(String message);
    }

    public interface Presenter extends LoadingView {
        void collectAlbum(long albumId, boolean collect);

        void loadAlbum(long albumId);
    }
}
