package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.ChineseModel;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

/**
 * Search screen contract; results come back as hot words or a single Chinese result.
 */
public interface HotWordContract2 {

    interface HotWordPresenter extends LoadingView {
        /**
         * Loading history and searching are separate calls, so a caller that wants both has to make
         * both.
         */
        void loadSearchHistory(String type);
        void search(String word);
    }

    interface HotWordView extends BaseView<HotWordPresenter> {


        void showSearchHistory(List<HotWordModel> hotWordModels);

        void showChineseResult(ChineseModel chineseModels);

        void showErrorToast(String message);
    }
}
