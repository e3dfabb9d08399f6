/*
 * Contract that loads a book's lessons by book id for the word-Chinese screen, giving the view a
 * Lesson list or a failure message.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.Lesson;

import java.util.List;

public interface WordChineseContract {
    interface View extends BaseView<Presenter> {
        void showWordChinese(List<Lesson> list);
        void showWordChineseFailed(String msg);
    }

    interface Presenter extends BasePresenter {
        void loadWordChinese(String bookId);
    }
}
