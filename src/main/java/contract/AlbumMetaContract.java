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
         * Same int, String, int, int, int shape as requestAlbumTags. The three trailing ints are
         * easy to transpose.
         */
        void requestAlbumList(int i, String str, int i2, int i3, int i4);

        void requestAlbumMeta(int i);

        /**
         * Two adjacent ints; their order is the only distinction.
         */
        void requestAlbumSort(int i, int i2);

        void requestAlbumTags(int i, String str, int i2, int i3, int i4);
    }

    public interface View2 extends BaseView<Presenter> {
        void showAlbumListResult(XMLYAlbumList xMLYAlbumList);

        void showAlbumMetaError(String str);

        void showAlbumMetaList(List<XMLYMetaData> list);

        void showAlbumMetaMessage(String str);

        void showAlbumMetaTip(String str);

        void showAlbumTags(List<XMLYTag> list);
    }
}
