package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SearchResultModel;

import java.util.List;

/**
 * Book search contract/契约
 */

public interface BookSearchContract {

    /**
     * Presenter is bound through BaseView to the View2 declared below.
     */
    interface Presenter extends BaseView<View2> {

        /**
         * isVersion is a boxed Boolean and may be null. Unboxing a null throws
         * NullPointerException.
         */
        void searchBooks(String s, boolean isForward, Boolean isVersion);// 关键词搜索

        void requestBookDetail(String bookId);// 获取书籍明细

        void openBook(Book localInfo);// 书籍打开处理

        void requestAuthUrl(AuthUrl authUrl);//用户认证后地址处理


        /**
         * isForward is primitive, but isVersion is boxed and may be null.
         */
        void searchBookPage(String categoryId, String dat1, boolean isForward, Boolean isVersion);

        void onBooksFound(List<SearchResultModel> search);// 书籍搜索结果返回处理
    }

    interface View2 extends LoadingView {

        void loadBook(String bookId);// 加载书籍明细信息

        /**
         * isForward is a String here, unlike the boolean isForward taken by the presenter.
         */
        void showSearchResult(String s, String isForward, boolean isVersion);// 显示关键词搜索结果
        void showSearchError(String s, String isForward);// 显示关键字搜索错误
        void showSuggestion(String s, boolean isFile);// 显示搜索列表

        void showSearchPage(String type, int itemId);// 加载指定搜索页信息
    }

}
