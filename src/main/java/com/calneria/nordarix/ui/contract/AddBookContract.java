/*
 * Declares the View and Presenter for choosing books: filter lists and book pages load from a
 * remote or a local source, and a chosen book list is saved. Every Presenter method returns void,
 * so nothing comes back to the caller, and the View declares success and failure callbacks for
 * these loads.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

public interface AddBookContract {

    interface View extends BaseView<Presenter>{

        void showFilterList(List<FilterModel> filterList);

        /**
         * Carries isLoadMore besides show, so an empty first page and an empty follow-up page can
         * be told apart.
         */
        void showEmptyData(boolean show, boolean isLoadMore, String errorMessage);

        void showFilterListFailed(String errorMessage);

        void showBookList(List<Book> bookList);

        void showBookListFailed(String errorMessage);

        void showBookListFromLocal(List<Book> bookList);

        void showBookListFromLocalFailed(String errorMessage);

        void showNoDataFromLocal();

        /**
         * Receives a long rather than a boolean, and the contract does not define what its values
         * mean.
         */
        void showSaveListenerBookListResult(long result);
    }

    interface Presenter extends BasePresenter{

        void loadFilterList();

        void loadFilterListFromLocal();

        /**
         * isLoadMore marks a follow-up page request; publishingId, gradeId and subjectId are
         * passed as strings.
         */
        void loadBookList(boolean isLoadMore, int pageNo, String publishingId, String gradeId, String subjectId);

        void loadBookListFromLocal();

        /**
         * Takes the whole list in one call, and showSaveListenerBookListResult is the only View
         * method declared for a save outcome.
         */
        void saveListenerBookList(List<Book> bookList);
    }
}
