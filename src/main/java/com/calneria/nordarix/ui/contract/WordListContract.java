package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.LessonModel;

import java.util.List;

public interface WordListContract {

    interface View extends BaseView<Presenter> {

        void showLessonList(List<LessonModel> lessonBeans);
    }

    interface Presenter extends BasePresenter {
        /**
         * All four arguments are String, so the compiler cannot catch swapped publishingId,
         * bookId, subjectId or kindId.
         */
        void loadLessonList(String publishingId, String bookId, String subjectId, String kindId);
    }
}
