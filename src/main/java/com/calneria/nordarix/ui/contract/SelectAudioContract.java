/*
 * Used for choosing lessons to listen to. The presenter loads lessons by book and unit, fetches a
 * lesson URL, saves audio and book lists, and checks permission by id.
 */
package com.calneria.nordarix.ui.contract;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.UserBook;

import java.util.List;

public interface SelectAudioContract {
    interface View extends BaseView<Presenter> {
        void showLessonList(List<LessonModel> list);

        void showDownloadUrl(AuthUrl data, TextView title, ProgressBar progressBar, TextView playImg);

        void showDownloadUrlFailed(String message);

        void showSaveAudioSuccess(long audioId);

        void showPermission(UserBook userBook);

        void showPermissionFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadLessonList(String bookId, String unitId);

        /**
         * loadUrl takes a row's TextView, ProgressBar and TextView widgets, and showDownloadUrl
         * declares the same three widgets, so a caller can pass them through to update the row
         * that asked.
         */
        void loadUrl(TextView title, ProgressBar progressBar, TextView playImg, String lessonId, String lessonName);

        void saveAudioList(List<AudioModel> data);

        void loadPermission(String id);

        void saveListenerBookList(List<Book> book);
    }
}
