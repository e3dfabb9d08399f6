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

        void requestFilterCategory(String categoryId);

        void requestFilter(String categoryId);// 图书过滤请求

        void showFilterBooks(List<Book> books);

        /**
         * needVip and isReset are both booleans, so swapped arguments compile.
         */
        void applyFilter(boolean needVip, boolean isReset, String categoryId);//  应用过滤功能

        /**
         * isVersion is a boxed Boolean and may be null, while isForward is primitive.
         */
        void requestFilterPage(String s, String dat1, boolean isForward, Boolean isVersion);// 请求指定过滤页

        void showFilteredBooks(List<Book> books);

        void requestFilterBooks(String categoryId);

        void showFilterOptions(List<FilterModel> filters);

        void resetFilter();
    }


    interface View2 extends LoadingView {
        void showFilterResult(String s, String dat1, boolean isForward);// 显示过滤结果

        void showFilterEmpty();// 显示过滤结果为空

        void showFilterError();// 显示过滤请求错误

        void showFilterLoading();// 显示过滤请求加载

        /**
         * Order is needFilterVip, filterVipPosition, then three strings that must keep their
         * positions.
         */
        void showFilterCondition(boolean needFilterVip, int filterVipPosition, String filteredBooks, String selectedBooks, String noBookTip); // 显示已选条件
    }

}
