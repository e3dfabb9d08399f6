package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

/**
 * 用途  分类 契约
 */

public interface XmlyCategoryContract {

    /**
     * View2 resolves to the one nested in this contract.
     */
    interface Presenter extends BaseView<View2> {

        void showHistoryAlbumsError(String message);

        void showAlbumList(List<XMLYAlbum> data);
    }

    interface View2 extends LoadingView {

        /**
         * userId arrives as a String in this method.
         */
        void requestHistoryAlbums(String userId);
    }
}
