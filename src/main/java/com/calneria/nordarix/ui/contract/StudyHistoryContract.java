/*
 * Manages textbook study history. The presenter loads history, optionally with a loading UI and
 * from remote, and deletes entries remotely or locally by book, up and unit id. It also loads a
 * download URL by unit and lesson id. The view gets Books, results, or an AuthUrl.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface StudyHistoryContract {

    interface View extends BaseView<Presenter> {
        void showStudyHistory(List<Book> result);

        void showStudyHistoryFailed(String message);

        void deleteStudyHistorySuccess(Book message);

        void deleteStudyHistoryFailed(String message);

        void startDownload(AuthUrl url);
    }

    interface Presenter extends BasePresenter {
        void loadStudyHistory(boolean isShowLoadingUI, boolean isRemote);

        void deleteStudyHistory(String bookId, String upId, String unitId);

        void deleteStudyHistoryFromLocal(String bookId, String upId, String unitId);

        void loadUrl(String unitId, String lessonId);
    }
}
