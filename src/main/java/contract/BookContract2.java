package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * Book screen contract; the view can report failures, plain messages and successes separately.
 */
public interface BookContract2 {

    interface BookPresenter extends LoadingView {
        void loadBooks(int v);

        /**
         * The saved flag is passed in together with the id and name.
         */
        void saveBook(String id, String name, boolean saved);
    }

    interface BookView extends BaseView<BookPresenter> {


        void showBooks(List<Book> books);

        void showError5(String string);

        void showMessage(String string);

        void showSuccess(String string);
    }
}
