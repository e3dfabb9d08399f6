/*
 * Contract that loads a book's words for exercises by book id and an operation string, giving a
 * Word list or a failure message.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.Word;

import java.util.List;

public interface WordExerciseContract {
    interface View extends BaseView<Presenter> {
        void showWords(List<Word> list);
        void showWordsFailed(String msg);
    }

    interface Presenter extends BasePresenter {
        void loadWords(String bookId, String operation);
    }
}
