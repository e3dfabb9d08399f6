/*
 * Loads categories, optionally forcing a refresh, and hands the view a list of XMLYCategory; no
 * error callback is declared.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.XMLYCategory;

import java.util.List;

public interface CategoryContract {
    public interface Presenter extends LoadingView {
        void loadCategories(boolean refresh);
    }

    public interface View2 extends BaseView<Presenter> {
        void showCategories(List<XMLYCategory> list);
    }
}
