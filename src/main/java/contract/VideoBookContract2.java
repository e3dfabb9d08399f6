package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * Collected video books contract with paging; a single String id removes one from the collection.
 */
public interface VideoBookContract2 {

    interface VideoBookPresenter extends LoadingView {
        void loadVideoCollects(int pageIndex, int pageSize);
        void removeVideoCollect(String qingjinghui);
    }

    interface VideoBookView extends BaseView<VideoBookPresenter> {


        void showVideoBooks(List<VideoBookModel> videoBooks);

        void showRemoveCollectError(String string);

        void showMessage(String string);

        /**
         * Boxed Boolean, so null can reach the implementation.
         */
        void showRemoveCollectResult(Boolean success);
    }
}
