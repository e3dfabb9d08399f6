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

        void requestSelect(String loadLatestData);// 选择动作处理


        /**
         * Mixes a primitive boolean and a boxed Boolean. The third argument may be null.
         */
        void selectBook(Book bookItem, boolean checked, Boolean aBoolean);

        // 获取指定书籍列表
        void requestSelectBooks(String categoryId);

        /**
         * needVip and isReset are both booleans, so a swapped pair compiles.
         */
        void applySelect(boolean needVip, boolean isReset, String categoryId);

        void showSelectBooks(List<Book> list);// 显示选择好的书籍信息

        void requestSelectCategory(String categoryId);

        // 显示筛选条件
        void showSelectOptions(List<FilterModel> bookNameFilters);

        // 显示选中的书籍列表
        void showSelectItems(List<Book> bookNameFilters);

        /**
         * isVersion is a boxed Boolean and may be null.
         */
        void requestSelectPage(String s, String dat1, boolean isForward, Boolean isVersion);// 请求指定选择页

        void resetSelect();
    }

    interface View2 extends LoadingView {
        void showSelectResult(String s, String dat1, boolean isForward);// 显示指定过滤图书内容

        void showSelectedBook(Book book, boolean isChecked);// 显示指定图书的选择状态

        //指定过滤请求是否返回空
        void showSelectEmpty();

        void showSelectError();// 显示指定过滤请求错误
        void showSelectLoading();// 显示指定过滤请求加载
        /**
         * selectedCount is an int placed between a boolean and three strings. The strings must
         * keep their order.
         */
        void showSelectCondition(boolean requestInProgress, int selectedCount, String s, String selectedBooks, String bookName);






    }
}
