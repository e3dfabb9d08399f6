package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.model.LessonModel;
import com.calneria.nordarix.model.SentenceModel;
import com.calneria.nordarix.model.UserBook;

import java.util.List;

public interface LessonContract2 {

    /**
     * Presenter both requests data and receives lessons, sentences and books, all typed against
     * this View2.
     */
    interface Presenter extends BaseView<View2> {

        void requestLesson(String bookId);// 加载课程列表数据

        /**
         * newDownload is primitive, so it always has a value alongside the AuthUrl.
         */
        void showDownloadDialog(AuthUrl authUrl, boolean newDownload);// 显示下载对话框

        void updateLessonBook(UserBook book, boolean needLoadDetail);// 更新书籍信息

        void showDownloadLinkError(String message);// 显示下载链接错误

        void showLessonItems(List<LessonModel> list);// 展示课程列表信息

        /**
         * Three positional booleans, so a swapped pair still compiles.
         */
        void requestLessonSync(String fileType, boolean needDownload, boolean isLearn);// 请求同步状态信息


        void showSentences(List<SentenceModel> data);// 显示句子详情信息

        void showCollectState(boolean collected);

        void showLessonBook(Book data);// 显示图书信息

    }

    interface View2 extends LoadingView {
        /**
         * collect is a boolean after two strings whose order must be kept.
         */
        void updateCollectBook(String publishingId, String bookId, boolean collect);// 收藏或取消收藏

        void loadSentences(String publishingId, String bookId);// 加载句子


        void loadAuthUrl(String publishingId, String bookId);// 请求下载链接

        /**
         * Order after lessonId is complete, accuracy, pronunciation. All three are booleans, so
         * swaps compile.
         */
        void showLessonState(String lessonId, boolean complete, boolean accuracy, boolean pronunciation);// 显示课程状态


        /**
         * lastClosePage is a primitive int, while the ids are strings.
         */
        void saveStudyHistory(String userId, String bookId, String publishingId, int lastClosePage);// 保存学习记录


        void showLessonDetail(String sentenceId, String status);// 显示课程明细

        void loadBook(String publishingId, String bookId);// 加载图书信息

        /**
         * publishingId and bookId arrive as strings here.
         */
        void loadLessons(String publishingId, String bookId);// 加载课程列表


    }
}
