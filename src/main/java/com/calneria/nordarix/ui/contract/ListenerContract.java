/*
 * Lists the books on the listener screen and deletes one of them. deleteListenerBook takes the
 * whole Book, and the view receives a Book through showDeleteListenerBook rather than a success
 * flag.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface ListenerContract {

    interface View extends BaseView<Presenter> {
        void showListenerBookList(List<Book> bookList);
        void showDeleteListenerBook(Book book);
    }

    interface Presenter extends BasePresenter {
        void loadListenerBookList();
        void deleteListenerBook(Book book);
    }
}
