package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

/**
 * 用途  音频 推荐 契约
 */

public interface XmlyRecommendContract {

    /**
     * Uses the View2 nested in this contract, not any other contract's View2.
     */
    interface Presenter extends BaseView<View2> {

        void showAlbumsError(String error);

        void showRecommendAlbumList(List<XMLYAlbum> result);
    }

    interface View2 extends LoadingView {

        /**
         * albumIds is passed as a single String.
         */
        void requestAlbums(String albumIds);
    }
}
