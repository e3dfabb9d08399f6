package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * 用户书架 契约
 */
public interface BookShelfContract {

    /**
     * Presenter is bound through BaseView to this contract's View2.
     */
    interface Presenter extends BaseView<View2> {

        void removeShelfBook(String shelf);// 从书架删除书籍


        void addBookToShelf(Book auth); // 添加指定书籍到书架


        void showShelfBooks(List<Book> data);// 显示整个书架

        void requestShelfBooks(String userId);


        /**
         * Takes the AuthUrl model rather than a string.
         */
        void requestShelfAuth(AuthUrl kid);// 请求授权
    }

    interface View2 extends LoadingView {

        /**
         * Two positional booleans, and the second has no descriptive name, so callers must keep
         * the order.
         */
        void setShelfState(boolean isAudio, boolean b);

        void showShelfBook(String video, String audio, String unit);// 显示书籍


        /**
         * Three strings in a fixed order, so a swapped pair compiles.
         */
        void showShelfUpdate(String reason, String audio, String tag); // 书籍更新


        void showShelfError(String reason, String tag);// 显示错误信息
    }
}
