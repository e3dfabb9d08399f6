package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * 用途  书簿编辑 契约
 */
public interface BookShelfEditContract {

    /**
     * Presenter is bound through BaseView to this contract's View2.
     */
    interface Presenter extends BaseView<View2> {

        void showBookExported(String message);// 显示导出结果

        /**
         * showBookDeleted and showDeleteBookError take the same Book and String pair, so the
         * method name alone tells them apart.
         */
        void showBookDeleted(Book book, String message);// 图书已删除

        void showBooks(List<Book> books); // 显示书架图书

        void showBooksError(String message);

        void requestShelfEditState(String bookId);// 请求图书簿编辑状态

        void showExportBookError(String message); // 显示导出错误

        void showDeleteBookError(Book book, String message);

    }

    interface View2 extends LoadingView {
        void deleteBook(Book book);// 删除图书

        void exportBook(String bookId);// 导出图书

        /**
         * The page is a primitive int and cannot be null.
         */
        void loadBooks(int page);// 加载指定页图书
    }
}
