/*
 * Declares a paged album request on View2, and Presenter methods that take an XMLYAlbumList page
 * or an error.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbumList;

public interface XmlyAlbumPageContract {

    interface Presenter extends BaseView<View2> {

        void showAlbumPageError(String error); // 显示分页数据错误

        // 显示分页数据
        void showAlbumPageList(XMLYAlbumList data);

    }

    interface View2 extends LoadingView {
        /**
         * Four of the five arguments are ints, so swapping any two of them still compiles.
         */
        void requestMetadataAlbums(int categoryId, String metadataAttributes, int calcDimension, int page, int count);// 请求分页数据
    }
}
