package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Word;

import java.util.List;

public interface WordListContract {
    interface Presenter extends LoadListener {
        /**
         * Same parameters as WordContract.loadWords. Results arrive through showWordList instead.
         */
        void loadWordList(String bookId, String unitId);
    }

    interface View extends BaseView<Presenter> {
        void showWordList(List<Word> words);

        void showError(String error);
    }
}
