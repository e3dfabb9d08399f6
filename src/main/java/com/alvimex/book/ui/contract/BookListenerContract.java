/*
 * Contract for listing a book's lessons: loadLessons takes a remote flag with the book id and
 * sign, and the view gets a Lesson list or a failure message.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.Lesson;

import java.util.List;

public interface BookListenerContract {
    interface View extends BaseView<Presenter> {
        void showLessons(List<Lesson> list);
        void showLessonsFailed(String msg);
    }

    interface Presenter extends BasePresenter {
        void loadLessons(boolean remote, String bookId, String sign);
    }
}
