/*
 * Defines album browsing by category. The presenter fetches a category's metadata, its tags, and
 * paged album lists filtered either by a tag name or by a metadata attribute string. Results reach
 * the view as an XMLYAlbumList, a list of XMLYMetaData or a list of XMLYTag, and failures come
 * through one of three callbacks that carry only a message.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYAlbumList;
import com.calneria.nordarix.model.XMLYMetaData;
import com.calneria.nordarix.model.XMLYTag;

import java.util.List;

public interface AlbumMetaContract {
    public interface Presenter extends LoadingView {
        /**
         * Same int, String, int, int, int shape as requestAlbumListByCategory. The three trailing ints are
         * easy to transpose.
         */
        void requestAlbumPage(int categoryId, String tagName, int calcDimension, int page, int count);

        void requestAlbumMeta(int categoryId);

        void requestAlbumTags(int categoryId, int type);

        void requestAlbumListByCategory(int categoryId, String metadataAttributes, int calcDimension, int page, int count);
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * This is the only callback that carries an XMLYAlbumList, and no parameter says which of
         * the two paged requests it answers.
         */
        void showAlbumListResult(XMLYAlbumList albumList);

        void showTagsOrPageError(String message);

        void showAlbumMetaList(List<XMLYMetaData> list);

        void showMetaDataError(String message);

        void showAlbumListError(String message);

        void showAlbumTags(List<XMLYTag> list);
    }
}
