/*
 * Lists downloaded Book items through a load that takes no arguments. The View has a single
 * showMessage callback for text and no dedicated failure method.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface MyDownloadContract {

    interface View extends BaseView<Presenter> {
        void showDownloadBooks(List<Book> bookList);
        void showMessage(String message);
    }

    interface Presenter extends BasePresenter {
        void loadDownloadBooks();
    }
}
