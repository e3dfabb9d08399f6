package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * One string goes in; the view gets back either showHint or showHintError, each with a string.
 */
public interface HintContract {
    public interface Presenter extends LoadingView {
        void requestHint(String bookId);
    }

    public interface View2 extends BaseView<Presenter> {
        void showHint(String hint);

        void showHintError(String error);
    }
}
