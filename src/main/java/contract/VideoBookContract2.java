package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * Video book list contract with paging; loading can also be started with a single String.
 */
public interface VideoBookContract2 {

    interface VideoBookPresenter extends LoadingView {
        void loadPage(int pageIndex, int pageSize);
        void loadVideoBooks(String qingjinghui);
    }

    interface VideoBookView extends BaseView<VideoBookPresenter> {


        void showVideoBooks(List<VideoBookModel> videoBooks);

        void showError6(String string);

        void showMessage(String string);

        /**
         * Boxed Boolean, so null can reach the implementation.
         */
        void showLoading(Boolean pull2refresh);
    }
}
