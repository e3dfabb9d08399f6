package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * Presenter is bound through BaseView to the View2 declared here.
 */
public interface BookCategoryContract {

    interface Presenter extends BaseView<View2> {

        void showBookShelfError(String message);// 书架加载失败

        void showBookShelf(List<Book> list);// 显示书籍列表

    }

    interface View2 extends LoadingView {
        /**
         * Takes no arguments: the whole shelf is loaded.
         */
        void loadBookShelf(); // 加载书架
    }


}
