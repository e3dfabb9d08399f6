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
         * success is a boxed Boolean and may be null. Unboxing a null throws
         * NullPointerException.
         */
        void showCollectVideoResult(String videoId, boolean collect, Boolean success);// 显示视频收藏结果

        void showSearchResultsError(String message);// 显示搜索错误

        void openBook(Book localInfo);// 书籍打开处理

        void requestAuthUrl(AuthUrl authUrl);//用户认证后地址处理


        /**
         * collect is primitive, but success is boxed and may be null.
         */
        void showCollectResult(String publishingId, String bookId, boolean collect, Boolean success);

        void showSearchResults(List<SearchResultModel> search);// 书籍搜索结果返回处理
    }

    interface View2 extends LoadingView {

        void loadBook(String bookId);// 加载书籍明细信息

        /**
         * Takes the publishing id, the book id and the requested collect state.
         */
        void collectBook(String publishingId, String bookId, boolean collect);// 收藏书籍
        void showSearchError(String s, String isForward);// 显示关键字搜索错误
        void collectVideo(String videoId, boolean collect);// 收藏视频

        void searchBooks(String keyword, int page);// 加载指定搜索页信息
    }

}
