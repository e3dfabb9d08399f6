/*
 * Declares a View and Presenter for a bookshelf: remote books load by page, a book is deleted by
 * passing the Book itself, and a book is exported by id, with success reported as a file path.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface BookshelfContract {

    interface View extends BaseView<Presenter> {

        void showRemoteBooks(List<Book> bookList);

        void showLocalBookFailed(String errorMessage);

        void showRemoteBooksFailed(String errorMessage);

        /**
         * isDeletedAll is passed to both the success and the failure callback, so a single-book
         * delete and an all-books delete can be told apart whatever the outcome.
         */
        void showDeleteBookSuccess(boolean isDeletedAll, String bookId);

        void showDeleteBookFailed(boolean isDeletedAll, String errorMessage);

        void showExportBookSuccess(String filePath);

        void showExportBookFailed(String errorMessage);

    }

    interface Presenter extends BasePresenter {

        /**
         * pageNo is an int passed through.
         */
        void loadBookshelf(int pageNo);

        void deleteBook(Book book);

        void exportBook(String bookId);
    }

}
