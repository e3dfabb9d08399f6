/*
 * Looks up an English word and loads the search history for a category string. The view shows an
 * EnglishModel, a plain message, or the history as HotWordModel items.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

public interface EnglishContract {
    public interface Presenter extends LoadingView {
        void loadSearchHistory(String category);

        void loadEnglishWord(String word);
    }

    public interface View2 extends BaseView<Presenter> {
        void showEnglish(EnglishModel englishModel);

        void showEnglishMessage(String message);

        void showSearchHistory(List<HotWordModel> list);
    }
}
