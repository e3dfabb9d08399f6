package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * 书目的分类显示的契约
 */

// Book category contract
public interface BookListContract2 {

    /**
     * Presenter is bound through BaseView to this contract's View2.
     */
    interface Presenter extends BaseView<View2> {

        // 请求书目列表
        void requestBookList(String categoryId);

        void showBooks(List<Book> bookList);

        /**
         * isForward is primitive, but isVersion is a boxed Boolean that may be null.
         */
        void requestBookPage(String key, String categoryId, boolean isForward, Boolean isVersion);

    }

    interface View2 extends LoadingView {

        /**
         * isForward arrives here as a String, not as the boolean the presenter takes.
         */
        void showBookList(String s, String isForward, boolean isVersion);// 显示书籍列表

        void showBookPage(String type, int categoryId);
    }

}
