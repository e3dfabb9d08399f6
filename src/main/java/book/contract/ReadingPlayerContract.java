/*
 * Contract for loading the playable content of a book by its id; items arrive at showPlayerItems
 * as a list of MediaResource subtypes, and failures arrive at showError.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.player.MediaResource;

import java.util.List;

/**
 * 点读播放
 */

public interface ReadingPlayerContract {
    interface Presenter extends LoadListener {
        void loadPlayerContent(String bookId);
    }

    interface View extends BaseView<Presenter> {
        /**
         * The wildcard lets a presenter pass a list of any MediaResource subtype, but a view can
         * only read the items as MediaResource and cannot add to the list.
         */
        void showPlayerItems(List<? extends MediaResource> pages);

        void showError(String msg);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void setLoading(boolean loading);

        void setLoadingVisible(boolean visible);

        void setEmptyVisible(boolean visible);

        void showError(String msg);

        void showMessage(String msg);

        void showPlayerItems(List<? extends MediaResource> items);
    }
}
