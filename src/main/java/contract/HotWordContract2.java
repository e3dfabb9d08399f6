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
         * Saving history and searching are separate calls, so a caller that wants both has to make
         * both.
         */
        void saveSearchHistory(String hkey);
        void search(String hkey);
    }

    interface HotWordView extends BaseView<HotWordPresenter> {


        void showHotWords(List<HotWordModel> hotWordModels);

        void showChineseResult(ChineseModel chineseModels);

        void showError2(String string);
    }
}
