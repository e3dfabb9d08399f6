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
         * Takes one String id, unlike MakeBookContract.deleteItems, which removes several by int
         * id.
         */
        void deleteLesson(String lessonId);
    }

    interface View extends BaseView<Presenter> {
        void showLessons(List<Lesson> lessons);

        void showError(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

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
