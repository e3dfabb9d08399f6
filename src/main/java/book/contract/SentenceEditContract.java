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
        void loadMakeBookSentence(String format, String bookId);

        /**
         * Only the update takes userId. Load and save take a format string followed by bookId.
         */
        void updateSentence(Sentence sentence, String bookId, String userId);

        void saveSentence(String format, String bookId);
    }

    interface View extends BaseView<Presenter> {
        /**
         * 展示句子列表
         */
        void showSentences(List<Sentence> sentenceList);

        /**
         * The image arrives with its path, as in SentenceContract.showPageImage, but without a
         * Page.
         */
        void showSentenceImage(Bitmap image, String imagePath);

        void showSentenceSaved(String msg);

        void showSentenceError(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onMessage(String msg);

        void showSentences(List<Sentence> sentenceList);

        void showSentenceImage(Bitmap image, String imagePath);

        void setLoading(boolean loading);

        void showSentenceSaved(String msg);

        void showSentenceError(String msg);

        void onDataChanged(boolean changed);

        void onRefreshState(boolean refresh);
    }
}
