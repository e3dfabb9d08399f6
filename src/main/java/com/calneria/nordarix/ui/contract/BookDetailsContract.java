/*
 * Declares a View and Presenter for a book's detail screen: lessons, book info, collect state, the
 * sentences of a lesson, download URLs and permission checks, all keyed by String ids. Free and
 * paid paths run side by side, so several View callbacks carry an isFree flag next to their
 * result.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.UserBook;

import java.util.List;

public interface BookDetailsContract {

    interface View extends BaseView<Presenter>{

        void showLessonList(List<LessonModel> lessonList);

        void showBookInfo(Book book);

        void showCollectStatus(boolean isCollect);

        void showCollectStatusFailed(String errorMessage);

        void showSentenceList(List<SentenceModel> sentenceList);

        void showDownloadUrl(AuthUrl authUrl, boolean isFree);

        void showDownloadUrlFailed(String errorMessage);

        void showPermission(UserBook userBook, boolean isFree);

        void showPermissionFailed(String errorMessage, boolean authResult, boolean isFree);
    }


    interface Presenter extends BasePresenter{

        void loadLessonList(String bookId,String userId);

        void loadBookInfo(String bookId, String userId);

        void updateCollectBook(String bookId, String userId, boolean isCollect);

        void loadSentenceList(String bookId,String lessonId);

        void loadUrl(String bookId, String userId);

        /**
         * Takes the same arguments as loadUrl, and showDownloadUrl takes an isFree flag beside the
         * AuthUrl, which is what can tell a free result from a paid one.
         */
        void loadFreeUrl(String bookId, String userId);

        void uploadStudyHistory(String bookId,String lessonId,String token,int resType);

        /**
         * Takes authResult and isFree as inputs, and showPermissionFailed takes both again beside
         * the message. isDownload has no counterpart in either View callback.
         */
        void loadPermission(String bookId,boolean authResult,boolean isFree,boolean isDownload);
    }

}
