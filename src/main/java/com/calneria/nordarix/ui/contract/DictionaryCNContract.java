/*
 * Connects a Chinese word lookup view to its presenter. The View takes a single ChineseModel for a
 * searched word or an error string, and a HotWordModel list for the history, which searchHistory
 * selects by a String type.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.ChineseModel;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

public interface DictionaryCNContract {

    interface View extends BaseView<Presenter> {

        void showSearchWord(ChineseModel cnWord);

        void showSearchHistory(List<HotWordModel> list);

        void showSearchWordFailed(String error);

    }

    interface Presenter extends BasePresenter {

        void searchWord(String word);

        void searchHistory(String type);

    }
}
