/*
 * Declares a View and Presenter for a book list: filters load from a remote or a local source,
 * book pages load by publishing, grade and subject ids, and a book's collect state can be changed.
 * Local and remote loads report to separate View callbacks.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

public interface BookListContract {

    interface View extends BaseView<Presenter>{

        void showFilterList(List<FilterModel> filterList);

        void showEmptyData(boolean show, boolean isLoadMore, String errorMessage);

        void showFilterListFailed(String errorMessage);

        void showBookList(List<Book> bookList);

        /**
         * isSuccess is a boxed Boolean, so unlike the other flags here it can be null. The
         * argument order is bookId then userId, which differs from updateCollectBook's
         * publishingId then bookId.
         */
        void showBookCollectStatus(String bookId, String userId, boolean collect, Boolean isSuccess);

        void showBookListFailed(String errorMessage);

        void showBookListFromLocal(List<Book> bookList);

        void showBookListFromLocalFailed(String errorMessage);

        void showNoDataFromLocal();

    }

    interface Presenter extends BasePresenter{

        void loadFilterList();

        void loadFilterListFromLocal();

        void loadBookList(boolean isLoadMore, int pageNo, String publishingId, String gradeId, String subjectId);

        /**
         * The argument order here is publishingId, then bookId.
         */
        void updateCollectBook(String publishingId, String bookId, boolean collect);

        void loadBookListFromLocal();
    }


}
