package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

/**
 * View2 is bound to this Presenter through BaseView.
 */
public interface BookListContract {
    public interface Presenter extends LoadingView {
        void loadMoreBooks();

        void onBooksLoaded(List<Book> list);

        void refreshBooks();

        /**
         * A boolean, an int and three strings. Any order of the three strings compiles.
         */
        void requestBookFilter(boolean z, int i, String str, String str2, String str3);

        void requestBooks();
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * The count is a long, so it is not capped at the int range.
         */
        void showBookCount(long j);

        void showBookEmpty();

        void showBookError(String str);

        void showBookFilters(List<FilterModel> list);

        void showBookMessage(String str);

        void showBookPage(List<Book> list);

        void showBookState(boolean z, boolean z2, String str);

        void showBookTitle(String str);

        void showBooks(List<Book> list);
    }
}
