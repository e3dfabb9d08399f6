package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface XmlyAlbumContract {

    /**
     * Presenter is bound through BaseView to the View2 declared below.
     */
    interface Presenter extends BaseView<View2> {

        void showSearchError(String error);

        void showAlbums(List<XMLYAlbum> data);// 显示专辑信息列表

    }

    interface View2 extends LoadingView {
        /**
         * page and pageSize are primitive ints, so they always arrive with a value.
         */
        void searchAlbums(String keyword, int page, int pageSize);// 搜索专辑
    }
}
