/*
 * Backs a textbook screen. The presenter loads a download URL by unit and lesson id and changes
 * bookshelf or collected state by publishing and book id. The view gets an AuthUrl or a result
 * message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AuthUrl;

public interface TextbookContract {
    interface View extends BaseView<Presenter> {
        void startDownload(AuthUrl data);

        void showUpdateBookshelfResult(String message);
    }

    interface Presenter extends BasePresenter {
        void loadUrl(String unitId, String lessonId);

        void updateBookshelf(String publishingId, String bookId, boolean isAdded);

        void updateCollectBook(String publishingId, String bookId, boolean isCollect);
    }
}
