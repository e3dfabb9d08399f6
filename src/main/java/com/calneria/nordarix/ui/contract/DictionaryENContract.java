/*
 * Matches the Chinese dictionary contract method for method. A found word arrives as an
 * EnglishModel instead, while the history still comes as a HotWordModel list selected by a String
 * type.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.EnglishModel;
import com.calneria.nordarix.model.HotWordModel;

import java.util.List;

public interface DictionaryENContract {

    interface View extends BaseView<Presenter> {

        void showSearchWord(EnglishModel enWord);

        void showSearchHistory(List<HotWordModel> list);

        void showSearchWordFailed(String error);


    }

    interface Presenter extends BasePresenter {

        void searchWord(String word);

        void searchHistory(String type);

    }
}
