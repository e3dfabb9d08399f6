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

        void requestAlbumPage(String url);

        void showAlbums(List<XMLYAlbum> data);// 显示专辑信息列表

    }

    interface View2 extends LoadingView {
        /**
         * cat and page are primitive ints, so they always arrive with a value.
         */
        void showAlbumPage(String id, int cat, int page);// 显示指定专辑分页
    }
}
