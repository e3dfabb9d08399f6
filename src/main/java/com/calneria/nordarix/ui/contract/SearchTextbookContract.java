/*
 * Handles textbook search. The presenter runs a paged keyword search and changes a book's
 * collected state. The view gets a Book list, a failure message, or the collect outcome.
 */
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
         * result is a boxed Boolean and may be null, unlike the primitive isCollect beside it.
         */
        void showBookCollectStatus(String publishingId, String bookId, boolean isCollect, Boolean result);
    }

    interface Presenter extends BasePresenter {
        void search(String keyword, int pageNo);

        /**
         * publishingId and bookId are passed back unchanged in showBookCollectStatus.
         */
        void updateCollectBook(String publishingId, String bookId, boolean isCollect);
    }
}
