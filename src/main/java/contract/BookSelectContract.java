package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.FilterModel;

import java.util.List;

public interface BookSelectContract {

    /**
     * Presenter is bound through BaseView to this contract's View2.
     */
    interface Presenter extends BaseView<View2> {

        void requestSelect(String message);// 选择动作处理


        /**
         * Mixes a primitive boolean and a boxed Boolean. The third argument may be null.
         */
        void showAddToBookshelfResult(Book book, boolean addToShelf, Boolean success);

        // 书籍列表加载失败
        void showSelectItemsError(String message);

        /**
         * isLoadMore and empty are both booleans, so a swapped pair compiles.
         */
        void showSelectItemsState(boolean isLoadMore, boolean empty, String message);

        void showRecommendedBooks(List<Book> books);// 显示推荐书籍

        void showSelectOptionsError(String message);

        // 显示筛选条件
        void showSelectOptions(List<FilterModel> filters);

        // 显示选中的书籍列表
        void showSelectItems(List<Book> books);

        /**
         * success is a boxed Boolean and may be null.
         */
        void showCollectResult(String publishingId, String bookId, boolean collect, Boolean success);// 显示收藏结果

        void resetSelect();
    }

    interface View2 extends LoadingView {
        void collectBook(String publishingId, String bookId, boolean collect);// 收藏图书

        void addToBookshelf(Book book, boolean addToShelf);// 添加到书架或从书架移除

        //加载推荐书籍
        void loadRecommendedBooks();

        void refreshFilters();// 刷新过滤条件
        void loadSavedFilters();// 加载已保存的过滤条件
        /**
         * page is an int placed between a boolean and three strings. The strings must
         * keep their order.
         */
        void loadBooksByFilter(boolean isLoadMore, int page, String publishingId, String gradeAndTerm, String subjectId);






    }
}
