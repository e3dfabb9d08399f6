/*
 * Contract that loads lessons with their words; the view accepts a list of any IResource subtype,
 * so such a list can be passed as is.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.player.IResource;

import java.util.List;

public interface WordMenuContract {
    interface View extends BaseView<Presenter> {
        void showLessons(List<? extends IResource> list);
        void showLessonsFailed(String msg);
    }

    interface Presenter extends BasePresenter {
        void loadLessonWithWords(String bookId);
    }
}
