package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface SearchTextbookContract {
    interface View extends BaseView<Presenter> {
        void showSearchResult(List<Book> list);

        void showSearchResultFailed(String message);

        /**
         * result is a boxed Boolean and may be null. Check it before unboxing.
         */
        void showBookCollectStatus(String bookId, String resourseId, boolean isCollect, Boolean result);
    }

    interface Presenter extends BasePresenter {
        void search(String key, int category);

        /**
         * bookId and resourseId are passed back unchanged in showBookCollectStatus.
         */
        void updateCollectBook(String bookId, String resourseId, boolean isCollect);
    }
}
