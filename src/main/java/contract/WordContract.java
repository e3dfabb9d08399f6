/*
 * Loads a lesson's words by four ids and shows them as a WordModel list, with separate refresh and
 * load-more indicators.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.WordModel;

import java.util.List;

public interface WordContract {
    public interface Presenter extends LoadingView {
        void loadWords(String publishingId, String bookId, String subjectId, String lessonId);
    }

    public interface View2 extends BaseView<Presenter> {
        void showWordList(List<WordModel> list);

        void showRefresh(boolean refresh);

        void showLoadMore(boolean loadMore);

        /** The presenter hands itself over through showData. */
        @Override
        default void showData(Presenter presenter) {
            // Routes showData to setPresenter, both inherited from BaseView, so an implementer of
            // View2 only has to supply setPresenter.
            setPresenter(presenter);
        }
    }
}
