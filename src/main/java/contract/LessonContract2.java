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
         * complete is primitive, so it always has a value alongside the AuthUrl.
         */
        void requestLessonAudio(AuthUrl auth, boolean complete);// 获取课程音频

        void updateLessonBook(UserBook book, boolean needLoadDetail);// 更新书籍信息

        void requestLessonDetail(String version);// 加载课程明细数据

        void showLessonItems(List<LessonModel> list);// 展示课程列表信息

        /**
         * Three positional booleans, so a swapped pair still compiles.
         */
        void requestLessonSync(String fileType, boolean needDownload, boolean isLearn);// 请求同步状态信息


        void showSentences(List<SentenceModel> data);// 显示句子详情信息

        void setLessonLoading(boolean localFirst);

        void showLessonBook(Book data);// 显示图书信息

    }

    interface View2 extends LoadingView {
        /**
         * needLoadDetail is a boolean after two strings whose order must be kept.
         */
        void showLessonList(String s, String message, boolean needLoadDetail);// 显示列表数据

        void showLessonInfo(String s, String lessonId);// 显示课程信息


        void showLessonError(String lessonId, String s);// 显示课程错误信息

        /**
         * Order after lessonId is complete, accuracy, pronunciation. All three are booleans, so
         * swaps compile.
         */
        void showLessonState(String lessonId, boolean complete, boolean accuracy, boolean pronunciation);// 显示课程状态


        /**
         * progress is a primitive int, while status and the ids are strings.
         */
        void showLessonProgress(String fileType, String sentenceId, String status, int progress);// 显示课程进度


        void showLessonDetail(String sentenceId, String status);// 显示课程明细

        void showLessonUpdate(String vocalId, String type);// 显示同步结果信息

        /**
         * size and progress arrive as strings here.
         */
        void showLessonSentences(String size, String progress);// 显示句子信息


    }
}
