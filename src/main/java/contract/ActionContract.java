package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * One refresh call on the presenter side and one three-string result on the view side.
 */
public interface ActionContract {
    public interface Presenter extends LoadingView {
        void refresh();
    }

    public interface View2 extends BaseView<Presenter> {
        void showResult(String imageUrl, String corpId, String url);
    }
}
