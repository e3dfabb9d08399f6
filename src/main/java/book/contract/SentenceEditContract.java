package book.contract;

import android.graphics.Bitmap;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Sentence;

import java.util.List;

/**
 * 编辑句子页面
 */

public interface SentenceEditContract {
    interface Presenter extends LoadListener {
        void loadMakeBookSentence(String bookId, String pageId);

        /**
         * Only the update takes messages, shown on success and on failure. Both loaders take bookId
         * followed by pageId.
         */
        void updateSentence(Sentence sentence, String successMessage, String failureMessage);

        void loadPageImage(String bookId, String pageId);
    }

    interface View extends BaseView<Presenter> {
        /**
         * 展示句子列表
         */
        void showSentences(List<Sentence> sentenceList);

        /**
         * The image arrives with a message, as in SentenceContract.showPageImage, but without a
         * Page.
         */
        void showSentenceImage(Bitmap image, String message);

        void showSentenceError(String msg);

        void showSentenceSaved(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onMessage(String msg);

        void showSentences(List<Sentence> sentenceList);

        void showSentenceImage(Bitmap image, String message);

        void setLoading(boolean loading);

        void showSentenceError(String msg);

        void showSentenceSaved(String msg);

        void onDataChanged(boolean changed);

        void onRefreshState(boolean refresh);
    }
}
