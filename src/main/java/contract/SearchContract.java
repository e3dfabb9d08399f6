/*
 * Gathers several requests: loading a book by a key string, setting a book's collected state, the
 * video API config, the latest study history, and the home config. The view receives a Book, the
 * home config with a refresh flag, search results, or messages.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.model.SearchResultModel;

import java.util.List;

public interface SearchContract {
    public interface Presenter extends LoadingView {
        void loadBook(String bookKey);

        /**
         * The boolean comes last here but first in requestHomeConfig, so check its position when
         * calling either.
         */
        void setBookCollect(String publishingId, String bookId, boolean collect);

        void requestVideoApiConfig();

        void requestLatestStudyHistory();

        /**
         * Has the same boolean-then-string shape as GlobalConfigContract.loadHomeConfig.
         */
        void requestHomeConfig(boolean refresh, String gradeId);
    }

    public interface View2 extends BaseView<Presenter> {
        void showBookDetail(Book book);

        void showHomeConfig(HomeConfigModel homeConfigModel, boolean refresh);

        void showHomeConfigError(String message);

        void showSearchMessage(String message);

        void showSearchResults(List<SearchResultModel> list);
    }
}
