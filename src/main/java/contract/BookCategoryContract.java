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

        void requestBookCategory(String categoryId);// 获取指定类型书籍列表

        void showBookCategories(List<Book> list);// 显示书籍列表

    }

    interface View2 extends LoadingView {
        /**
         * Takes no arguments, so an empty result carries no detail.
         */
        void showCategoryEmpty(); // 显示类别为空
    }


}
