package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * One string goes in; the view gets back either showExportBookSuccess or showExportBookFailed,
 * each with a string.
 */
public interface HintContract {
    public interface Presenter extends LoadingView {
        void exportBook(String bookId);
    }

    public interface View2 extends BaseView<Presenter> {
        void showExportBookFailed(String error);

        void showExportBookSuccess(String message);
    }
}
