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
        void selectBook(Book book, boolean addToShelf, Boolean success);

        // 获取指定书籍列表
        void requestSelectBooks(String message);

        /**
         * isLoadMore and empty are both booleans, so a swapped pair compiles.
         */
        void applySelect(boolean isLoadMore, boolean empty, String message);

        void showSelectBooks(List<Book> books);// 显示选择好的书籍信息

        void requestSelectCategory(String message);

        // 显示筛选条件
        void showSelectOptions(List<FilterModel> filters);

        // 显示选中的书籍列表
        void showSelectItems(List<Book> books);

        /**
         * success is a boxed Boolean and may be null.
         */
        void requestSelectPage(String publishingId, String bookId, boolean collect, Boolean success);// 请求指定选择页

        void resetSelect();
    }

    interface View2 extends LoadingView {
        void showSelectResult(String publishingId, String bookId, boolean collect);// 显示指定过滤图书内容

        void showSelectedBook(Book book, boolean addToShelf);// 显示指定图书的选择状态

        //指定过滤请求是否返回空
        void showSelectEmpty();

        void showSelectError();// 显示指定过滤请求错误
        void showSelectLoading();// 显示指定过滤请求加载
        /**
         * page is an int placed between a boolean and three strings. The strings must
         * keep their order.
         */
        void showSelectCondition(boolean isLoadMore, int page, String publishingId, String gradeAndTerm, String subjectId);






    }
}
