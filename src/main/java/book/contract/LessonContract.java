/*
 * Contract for loading a book's lessons with an online flag and openId alongside the book id, as
 * in BookDetailContract; the list goes to showLessons and messages to showMessage.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Lesson;

import java.util.List;

/**
 * 加载课程
 */

public interface LessonContract {
    interface Presenter extends LoadListener {
        void loadLessons(boolean online, String bookId, String openId);
    }

    interface View extends BaseView<Presenter> {
        void showLessons(List<Lesson> lessons);

        void showMessage(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void showLessons(List<Lesson> lessons);

        void showMessage(String msg);

        /**
         * Only View2 has a separate callback for a failed lesson load; the plain View has just
         * showMessage.
         */
        void showLoadLessonsError(String msg);

        void setLoading(boolean loading);

        void setVisibleState(boolean visible);

        void setEnabledState(boolean enabled);
    }
}
