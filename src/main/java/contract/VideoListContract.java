/*
 * Pages a category's video books by a string category id and an int page. The view gets
 * VideoBookModel items or an error string.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

public interface VideoListContract {
    public interface Presenter extends LoadingView {
        void requestVideoList(String categoryId, int page);
    }

    public interface View2 extends BaseView<Presenter> {
        void showVideoList(List<VideoBookModel> list);

        void showVideoListError(String error);
    }
}
