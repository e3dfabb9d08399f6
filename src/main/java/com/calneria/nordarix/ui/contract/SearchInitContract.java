/*
 * Feeds a search start screen. The presenter loads hot words and the search history for a search
 * type, and the view shows both as HotWordModel lists.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

public interface SearchInitContract {
    interface View extends BaseView<Presenter> {
        void showHotWord(List<HotWordModel> list);

        void showSearchHistory(List<HotWordModel> list);
    }

    interface Presenter extends BasePresenter {
        void loadHotWord();

        void loadSearchHistory(String searchType);
    }
}
