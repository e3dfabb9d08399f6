package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * Book Detail for Book
 */

public interface BookDetailContract {

    /**
     * Bound to this contract's View2, whose implementations also carry LoadingView's methods.
     */
    interface Presenter extends BaseView<View2> {

        void loadBookDetail(Book localInfo);// 书籍明细

        void showRelatedBooks(List<Book> data);

    }

    interface View2 extends LoadingView {

        void showBookDetail(Book localInfo);// 显示书籍明细

        /**
         * This is declared in addition to whatever LoadingView requires, so both must be
         * implemented.
         */
        void showDetailLoading();// 显示明细数据加载

    }
}
