/*
 * Contract for loading the words of one unit of a book by book id and unit id; words reach
 * showWords and failures reach showError.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Word;

import java.util.List;

public interface WordContract {
    interface Presenter extends LoadListener {

        void loadWords(String bookId, String unitId);
    }

    interface View extends BaseView<Presenter> {
        void showWords(List<Word> words);

        void showError(String error);
    }

    interface View2 {
        /**
         * Abstract, with no setPresenter, so View2 implementers must keep the presenter
         * themselves.
         */
        void onDataLoaded(Presenter presenter);

        void showWords(List<Word> words);

        void showError(String error);

        void showMessage(String msg);

        void setLoading(boolean loading);

        void setEnabledState(boolean enabled);

        void setVisibleState(boolean visible);
    }
}
