package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface BookContract {
    public interface Presenter extends LoadingView {
        void onBookSelected(Book book);

        /**
         * Takes a single int.
         */
        void requestBookPage(int typeIndex);
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * Same Book-plus-string shape as showBookShare, so the method name picks the behaviour.
         */
        void showBookDownload(Book book, String message);

        void showBookHint(String message);

        void showBookHistory(List<Book> list);

        void showBookNote(String message);

        void showBookShare(Book book, String message);
    }
}
