/*
 * Declares a video book list presenter that loads by category, page index, page size and search
 * name, and a view given one VideoBookListModel or message text.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookListModel;

public interface VideoBookListContract {

    interface VideoBookListPresenter extends LoadingView {
        void loadVideoBooks(String category,int pageIndex ,int pageSize, String searchName);
    }

    interface VideoBookListView extends BaseView<VideoBookListPresenter> {


        void showVideoBookList(VideoBookListModel videoBookListModel);

        void showMessage(String string);
    }
}
