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

        void removeShelfEdit(String shelf);// 删除书架图书

        /**
         * Update and add take the same Book and String pair, so the method name alone selects the
         * action.
         */
        void updateShelfBook(Book book, String user);// 更新图书

        void showShelfEditList(List<Book> data); // 显示书簿编辑

        void requestShelfEdit(String s);

        void requestShelfEditState(String bookId);// 请求图书簿编辑状态

        void requestShelfEditDetail(String paperUpdate); // 请求当前编辑明细

        void addShelfEditBook(Book book, String user);

    }

    interface View2 extends LoadingView {
        void showShelfEditBook(Book data);// 显示书簿编辑详情

        void showShelfEditError(String paperNumber);// 显示书簿错误

        /**
         * The count is a primitive int and cannot be null.
         */
        void showShelfEditCount(int data);// 显示书簿数量
    }
}
