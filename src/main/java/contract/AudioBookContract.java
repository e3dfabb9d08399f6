/*
 * Declares two nested interfaces for the audio book screen. Presenter, typed through BaseView with
 * View2, takes the user book, the lesson list, a saved-audio result and cover-loading requests.
 * View2, a LoadingView, declares saving audio lists and books, loading lessons, and showing
 * progress or errors. Neither interface holds state or sets a call order.
 */
package contract;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AudioModel;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.UserBook;

import java.util.List;

/**
 * 用途  图书
 */
public interface AudioBookContract {

    interface Presenter extends BaseView<View2> {

        void updateUserBook(UserBook book);

        void requestAudioList(String message);// 图书播放列表

        void loadAudioCover(AuthUrl authUrl, TextView textView, ProgressBar progressBar, TextView statusView);// 图书封面加载

        void showSaveAudioSuccess(long result);// 音频列表保存成功

        void requestAudioBook(String message);

        void showLessons(List<LessonModel> list);// 显示课程列表
    }

    interface View2 extends LoadingView {

        void saveAudioList(List<AudioModel> audio);// 图书播放列表

        void saveBooks(List<Book> data);// 保存图书信息

        /**
         * The five arguments are positional, and the last two are both strings, so swapping them
         * still compiles.
         */
        void showAudioProgress(TextView s, ProgressBar longLessonId, TextView s1, String s2, String s3);// 显示播放进度

        void loadLessons(String publishingId, String bookId);// 加载课程列表

        void showAudioError(String userBookId);// 显示错误信息


    }
}
