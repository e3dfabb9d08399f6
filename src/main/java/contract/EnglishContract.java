package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

/**
 * View2 is bound to this Presenter through BaseView, so renaming either nested type breaks every
 * implementer.
 */
public interface EnglishContract {
    public interface Presenter extends LoadingView {
        void loadEnglishDetail(String category);

        void loadEnglishWords(String key);
    }

    public interface View2 extends BaseView<Presenter> {
        void showEnglish(EnglishModel englishModel);

        void showEnglishMessage(String message);

        void showHotWords(List<HotWordModel> list);
    }
}
