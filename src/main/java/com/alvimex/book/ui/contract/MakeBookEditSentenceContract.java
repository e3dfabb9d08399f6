/*
 * Contract for editing one sentence of a made book, found by book id, page id and a long sentence
 * id; saving has a single message callback rather than a success and failure pair.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.Sentence;

public interface MakeBookEditSentenceContract {
    interface View extends BaseView<Presenter> {
        void showMakeBookSentence(Sentence sentence);
        void showMakeBookSentenceFailed(String msg);

        void showUpdateMakeBookSentenceResult(String msg);
    }

    interface Presenter extends BasePresenter {
        void loadMakeBookSentence(String bookId, String pageId, long sentenceId);

        void updateMakeBookSentence(Sentence sentence);
    }
}
