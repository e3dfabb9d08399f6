/*
 * Declares deleting and loading books on View2, and Presenter methods, typed through BaseView with
 * View2, that take a deleted book or the book list.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * Book Detail for Book
 */

public interface BookDetailContract {

    interface Presenter extends BaseView<View2> {

        void showBookDeleted(Book book);// 书籍已删除

        void showListenerBooks(List<Book> books);

    }

    interface View2 extends LoadingView {

        void deleteListenerBook(Book book);// 删除书籍

        void loadListenerBooks();// 加载书籍列表

    }
}
