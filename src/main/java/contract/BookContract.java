/*
 * Pages through books by an int page number and deletes a single Book. The view gets the page's
 * list, an error or hint message, and, after a deletion, the Book itself together with a message
 * for either success or failure.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface BookContract {
    public interface Presenter extends LoadingView {
        void deleteBook(Book book);

        void requestBookPage(int page);
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * Same Book-plus-string shape as showDeleteBookError, so the method name picks the behaviour.
         */
        void showBookDeleted(Book book, String message);

        void showBookHint(String message);

        void showBooks(List<Book> list);

        void showBooksError(String message);

        void showDeleteBookError(Book book, String message);
    }
}
