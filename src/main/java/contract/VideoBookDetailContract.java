package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VideoBookModel;

import java.util.List;

/**
 * Detail screen contract; one id loads and the view gets a list of video books back.
 */
public interface VideoBookDetailContract {

    interface VideoBookDetailPresenter extends LoadingView {
        void loadVideoBook(String videoBookId);
    }

    interface VideoBookDetailView extends BaseView<VideoBookDetailPresenter> {


        void showVideoBooks(List<VideoBookModel> videoBooks);

        void showError8(String string);
    }
}
