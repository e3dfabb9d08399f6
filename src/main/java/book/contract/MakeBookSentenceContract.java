/*
 * Contract for loading one sentence of a book by book id, unit id and a long sentence id, and for
 * saving edits to it; the sentence reaches showSentence, load failures showSentenceError and save
 * results showSentenceSaved.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Sentence;

public interface MakeBookSentenceContract {
    interface Presenter extends LoadListener {
        void loadMakeBookSentence(String bookId, String unitId, long sentenceId);

        void updateMakeBookSentence(Sentence sentence);
    }

    interface View extends BaseView<Presenter> {
        void showSentence(Sentence sentence);

        void showSentenceError(String msg);

        /**
         * 操作句子的返回结果
         */
        void showSentenceSaved(String msg);
    }

    interface View2 {
        /**
         * Abstract, with no setPresenter, so the implementer must keep the presenter itself.
         */
        void onDataLoaded(Presenter presenter);

        void showSentence(Sentence sentence);

        void showSentenceError(String msg);

        void showSentenceSaved(String msg);
    }
}
