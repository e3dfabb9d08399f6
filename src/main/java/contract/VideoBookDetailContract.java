package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * Detail screen contract; a list of ids loads and the view gets those video books back.
 */
public interface VideoBookDetailContract {

    interface VideoBookDetailPresenter extends LoadingView {
        void loadVideoBooks(String videoBookIds);
    }

    interface VideoBookDetailView extends BaseView<VideoBookDetailPresenter> {


        void showVideoBooks(List<VideoBookModel> videoBooks);

        void showVideoBooksError(String message);
    }
}
