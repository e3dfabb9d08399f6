/*
 * Contract for loading a unit's word list by book id and unit id. It takes the same arguments as
 * WordContract.loadWords but has its own presenter and view types, so one presenter type does not
 * satisfy both.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Word;

import java.util.List;

public interface WordListContract {
    interface Presenter extends LoadListener {
        void loadWordList(String bookId, String unitId);
    }

    interface View extends BaseView<Presenter> {
        void showWordList(List<Word> words);

        void showError(String error);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void showWordList(List<Word> words);

        void setLoading(boolean loading);

        /**
         * View2 has setLoading plus separate visibility setters for the loading and empty states,
         * and none of them calls another.
         */
        void setLoadingVisible(boolean visible);

        void setEmptyVisible(boolean visible);

        void showError(String error);

        void showMessage(String msg);
    }
}
