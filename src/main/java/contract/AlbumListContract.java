/*
 * Defines a paged album query driven by a keyword. The presenter takes the search text and a page
 * number, and the view receives that page's albums or an error message.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface AlbumListContract {
    public interface Presenter extends LoadingView {
        void requestAlbumPage(String keyword, int currentPage);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAlbumPage(List<XMLYAlbum> list);

        void showAlbumPageError(String message);
    }
}
