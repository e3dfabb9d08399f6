/*
 * Declares the book screen's presenter and view interfaces; the presenter takes a page number or a
 * collect request, and the view receives a book list, error text, messages or success text.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface BookContract2 {

    interface BookPresenter extends LoadingView {
        void loadBooks(int page);

        /**
         * The collect flag is passed in together with the publishing and book ids.
         */
        void collectBook(String publishingId, String bookId, boolean collect);
    }

    interface BookView extends BaseView<BookPresenter> {


        void showBooks(List<Book> books);

        void showBooksError(String message);

        void showMessage(String message);

        void showSuccess(String message);
    }
}
