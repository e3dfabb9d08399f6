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
        void requestBookFilter(boolean isLoadMore, int page, String publishingId, String gradeId, String subjectId);

        void requestBooks();
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * The count is a long, so it is not capped at the int range.
         */
        void showBookCount(long count);

        void showBookEmpty();

        void showBookError(String message);

        void showBookFilters(List<FilterModel> list);

        void showBookMessage(String message);

        void showBookPage(List<Book> list);

        void showBookState(boolean isLoadMore, boolean isEmpty, String message);

        void showBookTitle(String title);

        void showBooks(List<Book> list);
    }
}
