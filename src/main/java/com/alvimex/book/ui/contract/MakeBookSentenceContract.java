/*
 * Contract for a made book's sentences as a list, loaded by book id and an operation string;
 * updating one Sentence has a single message callback.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.Sentence;

import java.util.List;

public interface MakeBookSentenceContract {
    interface View extends BaseView<Presenter> {
        void showMakeBookSentence(List<Sentence> list);
        void showMakeBookSentenceFailed(String msg);

        void showUpdateMakeBookSentenceResult(String msg);
    }

    interface Presenter extends BasePresenter {
        void loadMakeBookSentence(String bookId, String operation);

        void updateMakeBookSentence(Sentence sentence);
    }
}
