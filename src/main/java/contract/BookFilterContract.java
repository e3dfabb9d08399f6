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
     * showFilterBooks and showFilteredBooks both take List<Book>, and implementations must provide
     * both.
     */
    interface Presenter extends BaseView<View2> {

        void requestFilterCategory(String message);

        void requestFilter(String filter);// 图书过滤请求

        void showFilterBooks(List<Book> books);

        /**
         * isLoadMore and isEmpty are both booleans, so swapped arguments compile.
         */
        void applyFilter(boolean isLoadMore, boolean isEmpty, String message);//  应用过滤功能

        /**
         * success is a boxed Boolean and may be null, while collect is primitive.
         */
        void requestFilterPage(String publishingId, String bookId, boolean collect, Boolean success);// 请求指定过滤页

        void showFilteredBooks(List<Book> books);

        void requestFilterBooks(String message);

        void showFilterOptions(List<FilterModel> filters);

        void resetFilter();
    }


    interface View2 extends LoadingView {
        void showFilterResult(String publishingId, String bookId, boolean collect);// 显示过滤结果

        void showFilterEmpty();// 显示过滤结果为空

        void showFilterError();// 显示过滤请求错误

        void showFilterLoading();// 显示过滤请求加载

        /**
         * Order is isLoadMore, page, then three strings that must keep their
         * positions.
         */
        void showFilterCondition(boolean isLoadMore, int page, String publishingId, String gradeId, String subjectId); // 显示已选条件
    }

}
