/*
 * Declares the view and presenter pair for word cards: the presenter takes four String
 * identifiers, and the view receives a list of WordModel entries.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.WordModel;

import java.util.List;

public interface WordCardContract {
    interface View extends BaseView<Presenter> {

        void showWordList(List<WordModel> pointerBeans);
    }

    interface Presenter extends BasePresenter {
        void loadWordList(String publishingId, String bookId, String subjectId, String kindId);
    }
}
