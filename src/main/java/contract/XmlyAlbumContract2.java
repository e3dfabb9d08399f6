/*
 * Declares an album screen whose presenter loads collected albums by page index and size, or
 * details by a categoryId string, and whose view receives XMLYAlbum lists, errors and
 * remove-collect results.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface XmlyAlbumContract2 {

    interface XmlyAlbumPresenter extends LoadingView {
        void loadAlbumCollects(int pageIndex , int pageSize);
        void loadAlbumDetail(String categoryId);
    }

    interface XmlyAlbumView extends BaseView<XmlyAlbumPresenter> {


        void showAlbumsError(String error);

        void showAlbums(List<XMLYAlbum> album);

        void showRemoveCollectError(String string);

        void showRemoveCollectResult(Boolean success);
    }
}
