package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

public interface HotWordContract {
    public interface Presenter extends LoadingView {
        void requestHotWordDetail(String word);

        void requestHotWords();
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * Both list callbacks take List<HotWordModel>, the same type as
         * EnglishContract.showSearchHistory.
         */
        void showHotWordList(List<HotWordModel> list);

        void showHotWordResults(List<HotWordModel> list);
    }
}
