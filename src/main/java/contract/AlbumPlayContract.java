package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

public interface AlbumPlayContract {
    /**
     * Declared before Presenter, but nested types resolve regardless of order, so
     * BaseView<Presenter> still compiles.
     */
    public interface View2 extends BaseView<Presenter> {
        void showAlbum(XMLYAlbum album);

        void showAlbumState(boolean collect, boolean success);

        void showAlbumTitle(String title);
    }

    public interface Presenter extends LoadingView {
        void onAlbumPlayed(long albumId, boolean collect);

        void onAlbumSelected(long albumId);
    }
}
