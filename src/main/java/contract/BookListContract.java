/*
 * Drives a book list that can be filtered. The presenter loads recommended books, saved or
 * refreshed filters, and filtered pages keyed by publishing, grade and subject ids, and it saves a
 * book list. The view receives books, filters, a total count, an empty signal, a combined state
 * call, and an error message for each kind of request.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

public interface BookListContract {
    public interface Presenter extends LoadingView {
        void loadRecommendedBooks();

        void saveBooks(List<Book> list);

        void refreshFilters();

        void loadBooksByFilter(boolean isLoadMore, int page, String publishingId, String gradeId, String subjectId);

        void loadSavedFilters();
    }

    public interface View2 extends BaseView<Presenter> {
        void showBookCount(long count);

        void showBookEmpty();

        void showFiltersError(String message);

        void showBookFilters(List<FilterModel> list);

        void showBooksError(String message);

        void showRecommendedBooks(List<Book> list);

        void showBookState(boolean isLoadMore, boolean isEmpty, String message);

        void showRecommendedBooksError(String message);

        void showBooks(List<Book> list);
    }
}
