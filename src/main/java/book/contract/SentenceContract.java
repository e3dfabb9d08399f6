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
     * amount and startId are ints here, while MakeBookSentenceContract identifies a sentence by a
     * long id.
     */
    interface Presenter extends LoadListener {
        /**
         * 加载句子
         */
        void loadSentences(String bookId, String unitId, int amount, int startId);
        void updatePage(String path, Page page);
    }

    interface View extends BaseView<Presenter> {
        void showSentences(List<Sentence> sentences);
        /**
         * Hands back a Page and path of the same types updatePage takes, alongside the Bitmap.
         */
        void showPageImage(Page page, Bitmap image, String path);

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

        void showMessage4(String msg);

        void showPageImage(Page page, Bitmap image, String path);

        void showSentences(List<Sentence> sentences);

        void setVisibleState(boolean visible);

        void setEnabledState(boolean enabled);
    }
}
