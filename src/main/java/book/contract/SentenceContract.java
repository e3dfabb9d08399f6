package book.contract;

import android.graphics.Bitmap;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Page;
import com.alvimex.book.bean.Sentence;

import java.util.List;

/**
 * 展示句子
 */

public interface SentenceContract {
    /**
     * pageNo and sentenceCount are ints here, while MakeBookSentenceContract identifies a sentence
     * by a long id.
     */
    interface Presenter extends LoadListener {
        /**
         * 加载句子
         */
        void loadSentences(String bookId, String lessonId, int pageNo, int sentenceCount);
        void loadPageImage(String bookId, Page page);
    }

    interface View extends BaseView<Presenter> {
        void showSentences(List<Sentence> sentences);
        /**
         * Hands back the Page that loadPageImage took, with the Bitmap and a message.
         */
        void showPageImage(Page page, Bitmap image, String message);

        void showMessage(String msg);
    }

    /**
     * What the page fragments implement; the presenter hands itself over through onDataLoaded.
     */
    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void setLoading(boolean loading);

        void showMessage(String msg);

        void showLoadSentencesError(String msg);

        void showPageImage(Page page, Bitmap image, String message);

        void showSentences(List<Sentence> sentences);

        void setVisibleState(boolean visible);

        void setEnabledState(boolean enabled);
    }
}
