package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

/**
 * 用途  图书过滤功能的 契约
 */
public interface BookFilterContract {

    /**
     * showFilterBooks and showRecommendedBooks both take List<Book>, and implementations must provide
     * both.
     */
    interface Presenter extends BaseView<View2> {

        void showFiltersError(String message);

        void requestFilter(String filter);// 图书过滤请求

        void showFilterBooks(List<Book> books);

        /**
         * isLoadMore and isEmpty are both booleans, so swapped arguments compile.
         */
        void showFilterBooksState(boolean isLoadMore, boolean isEmpty, String message);//  显示过滤图书状态

        /**
         * success is a boxed Boolean and may be null, while collect is primitive.
         */
        void showCollectResult(String publishingId, String bookId, boolean collect, Boolean success);// 显示收藏结果

        void showRecommendedBooks(List<Book> books);

        void showFilterBooksError(String message);

        void showFilterOptions(List<FilterModel> filters);

        void resetFilter();
    }


    interface View2 extends LoadingView {
        void collectBook(String publishingId, String bookId, boolean collect);// 收藏图书

        void loadRecommendedBooks();// 加载推荐图书

        void refreshFilters();// 刷新过滤条件

        void loadSavedFilters();// 加载已保存的过滤条件

        /**
         * Order is isLoadMore, page, then three strings that must keep their
         * positions.
         */
        void loadBooksByFilter(boolean isLoadMore, int page, String publishingId, String gradeId, String subjectId); // 按已选条件加载图书
    }

}
