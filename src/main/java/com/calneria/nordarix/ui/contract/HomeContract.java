/*
 * Links the home screen view to a presenter that loads the home configuration for a grade id, the
 * top study history entries, a single book by id, collection changes and the video API
 * configuration.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.HomeConfigModel;
import com.calneria.nordarix.model.SearchResultModel;

import java.util.List;

public interface HomeContract {

    interface View extends BaseView<Presenter> {

        /**
         * fromCache tells the view whether this HomeConfigModel came from a cache rather than a
         * fresh load.
         */
        void showHomeConfig(HomeConfigModel homeConfig, boolean fromCache);

        void showHomeConfigFailed(String message);

        void showStudyHistory(List<SearchResultModel> history);

        void showStudyHistoryFailed(String message);

        void showBook(Book book);
    }

    interface Presenter extends BasePresenter {

        void loadHomeConfig(boolean forceUpdate, String gradeId);
        void loadStudyHistoryTop3();
        void loadBook(String bookId);
        void updateCollectBook(String publishingId,String bookId,boolean added);
        void loadVideoApiConfig();
    }
}
