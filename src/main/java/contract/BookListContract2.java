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

        // 书目列表加载失败
        void showBooksError(String message);

        void showBooks(List<Book> bookList);

        /**
         * collect is primitive, but success is a boxed Boolean that may be null.
         */
        void showCollectResult(String publishingId, String bookId, boolean collect, Boolean success);

    }

    interface View2 extends LoadingView {

        /**
         * Takes the publishing id, the book id and the requested collect state.
         */
        void collectBook(String publishingId, String bookId, boolean collect);// 收藏书籍

        void loadBooksBySeries(String keyword, int page);
    }

}
