package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;

import java.util.List;

/**
 * 推荐系统的契约
 */

public interface BookRecommendContract {

    /**
     * Presenter is bound through BaseView to the View2 declared below.
     */
    interface Presenter extends BaseView<View2> {

        void requestRecommendBooks(String message);// 获取推荐书籍

        void showRecommendBooks(List<Book> bookList); // 显示书籍列表
    }

    interface View2 extends LoadingView {

        /**
         * isInit is a primitive boolean and page a primitive int, so neither can be
         * null.
         */
        void showRecommendResult(boolean isInit, String userId, int page);// 显示推荐信息
    }

}
