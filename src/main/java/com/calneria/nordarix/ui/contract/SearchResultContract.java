/*
 * Serves a mixed search result screen. It covers paged keyword search, toggling video and book
 * collection, loading one book by id, and loading a download URL by course and unit id.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.SearchResultModel;

import java.util.List;

public interface SearchResultContract {
    interface View extends BaseView<Presenter> {
        void showSearchResult(List<SearchResultModel> list);

        void showSearchResultFailed(String message);

        /**
         * result is a boxed Boolean, so it can be null as well as true or false, and unboxing it
         * without a null check throws NullPointerException.
         */
        void showVideoCollectStatus(String videoId, boolean isCollect, Boolean result);

        void showBookCollectStatus(String publishingId, String bookId, boolean isCollect, Boolean result);

        void showBook(Book book);

        void showDownloadUrl(AuthUrl data);
    }

    interface Presenter extends BasePresenter {
        void search(String keyword, int pageNo);

        void addVideoCollect(String videoId, boolean isCollect);

        void updateCollectBook(String publishingId, String bookId, boolean isCollect);

        void loadBook(String bookId);

        void loadUrl(String courseId, String unitId);
    }
}
