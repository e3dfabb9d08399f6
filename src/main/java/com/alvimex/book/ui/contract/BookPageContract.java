package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.Sentence;

import java.util.List;

public interface BookPageContract {
    interface View extends BaseView<Presenter> {
        void showSentences(List<Sentence> list);
        void showSentencesFailed(String msg);
    }

    interface Presenter extends BasePresenter {
        /**
         * Answers with showSentences, or with showSentencesFailed, for page pageNo, which holds
         * includeSentenceCount sentences.
         */
        void loadSentences(String bookId, int pageNo, int includeSentenceCount);
    }
}
