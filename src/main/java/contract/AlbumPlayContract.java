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
        void showAlbum(XMLYAlbum xMLYAlbum);

        void showAlbumState(boolean z, boolean z2);

        void showAlbumTitle(String str);
    }

    public interface Presenter extends LoadingView {
        void onAlbumPlayed(long j, boolean z);

        void onAlbumSelected(long j);
    }
}
