/*
 * Contract for a lesson list loaded by book id alone, unlike LessonContract, which also takes an
 * online flag and openId; results go to showLessons and failures to showError.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Lesson;

import java.util.List;

/**
 * 课程列表
 */

public interface LessonListContract {
    interface Presenter extends LoadListener {
        /**
         * Loads the lessons (with their Chinese characters) of one book; results arrive through
         * showLessons.
         */
        void loadLessons(String bookId);
    }

    interface View extends BaseView<Presenter> {
        void showLessons(List<Lesson> lessons);

        void showError(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        /**
         * Forwards to setPresenter; View2 also adds showMessage and loading, enabled and visible
         * state setters that View lacks.
         */
        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void showMessage(String msg);

        void showLessons(List<Lesson> lessons);

        void showError(String msg);

        void setLoading(boolean loading);

        void setEnabledState(boolean enabled);

        void setVisibleState(boolean visible);
    }
}
