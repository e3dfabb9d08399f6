/*
 * Contract for loading a book's parameters by book id and user id, delivered as a ParamModel to
 * showBookParam.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.ParamModel;

public interface BookParamContract {
    interface Presenter extends LoadListener {
        void loadBookParam(String bookId, String userId);
    }

    interface View extends BaseView<Presenter> {
        void showBookParam(ParamModel param);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        /**
         * Forwards to setPresenter; the View2 callbacks after it report loading, play, network and
         * failure changes that the plain View lacks.
         */
        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onLoadingChanged(boolean loading);

        void onPlayStateChanged(boolean playing);

        void showBookParam(ParamModel param);

        void onLoadFailed(String msg);

        void onNetworkChanged(boolean available);
    }
}
