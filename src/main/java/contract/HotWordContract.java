/*
 * Requests hot words, and search history for a type string. The view receives each as a
 * HotWordModel list through its own callback, and no error callback is declared.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

public interface HotWordContract {
    public interface Presenter extends LoadingView {
        void requestSearchHistory(String type);

        void requestHotWords();
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * Both list callbacks take List<HotWordModel>, the same type as
         * EnglishContract.showSearchHistory.
         */
        void showSearchHistory(List<HotWordModel> list);

        void showHotWords(List<HotWordModel> list);
    }
}
