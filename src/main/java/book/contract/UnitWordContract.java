/*
 * Contract for a book's units and their words. The presenter loads the unit list and unit detail
 * by book id, one unit's words by a format and a unit id, and the reading permission. Results
 * reach the show* callbacks for device, lessons, lesson list and unit words, and messages go to
 * showToast and showError.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.Lesson;
import com.alvimex.book.bean.UnitWordBean;

import java.util.List;

/**
 * 单元单词
 */

public interface UnitWordContract {
    interface Presenter extends LoadListener {
        /**
         * Both parameters are Strings, with format first and unitId second, so swapped arguments
         * still compile.
         */
        void loadUnitWord(String format, String unitId);

        void loadUnitList(String bookId);

        void loadUnitDetail(String bookId);

        void loadBookPermission(boolean online, String bookId, String openId);
    }

    interface View extends BaseView<Presenter> {
        void showBookDevice(BookDevice device);

        void showLessons(List<Lesson> lessons);

        /**
         * Takes the same List<Lesson> type as showLessons; the contract does not tie either
         * callback to a particular load method.
         */
        void showLessonList(List<Lesson> lessons);

        void showUnitWord(UnitWordBean unitWord);

        void showToast(String msg);

        void showError(String error);
    }

    interface View2 {
        void setPresenter(Presenter presenter);

        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void onLoadingChanged(boolean loading);

        /**
         * The default routes setLoading to onLoadingChanged, as in MakeBookContract.View2.
         */
        default void setLoading(boolean value) {
            onLoadingChanged(value);
        }

        void onLoadFailed(String msg);

        void onPlayStateChanged(boolean playing);

        void onNetworkChanged(boolean available);

        void showBookDevice(BookDevice device);

        void showLessons(List<Lesson> lessons);

        void showLessonList(List<Lesson> lessons);

        void showUnitWord(UnitWordBean unitWord);

        void showToast(String msg);

        void showError(String error);
    }
}
