/*
 * Groups the presenter and two view roles for a book's detail screen. The presenter loads the
 * detail, the reading permission and the book parameters, and can update the book data. Results
 * come back through the show* callbacks on View or View2. View2 is not a BaseView; it gets the
 * presenter through onDataLoaded.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;
import com.alvimex.book.bean.ParamModel;

/**
 * 书籍详情页
 */

public interface BookDetailContract {
    /**
     * Extends LoadListener, so a presenter also takes that interface's callbacks; loadBookParam is
     * the only method here that takes a userId instead of an online flag and openId.
     */
    interface Presenter extends LoadListener {
        /**
         * 加载绘本详情
         */
        void loadBookDetail(boolean online, String bookId, String openId);

        /**
         * 更新绘本数据
         */
        void updateBookData(String bookId);

        /**
         * 加载绘本阅读权限
         */
        void loadBookPermission(boolean online, String bookId, String openId);

        /**
         * 加载读本参数
         */
        void loadBookParam(String bookId, String userId);
    }

    /**
     * Includes every callback of BookDeviceContract.View and BookParamContract.View, plus the
     * update display and its error.
     */
    interface View extends BaseView<Presenter> {
        /**
         * These callbacks are declared here rather than inherited from the device and param views,
         * so a BookDetailContract.View can't be passed where those view types are expected.
         */
        void showBookDetail(BookDetail book);

        void showBookDetailUpdate(BookDetail bookDetail);

        void showBookParam(ParamModel param);

        void showUpdateBookDataError(String msg);

        void showToast(String msg);

        void showBookDevice(BookDevice bookDevice);

        void showError(String error);
    }

    /**
     * What the reader activities implement; the presenter hands itself over through onDataLoaded.
     */
    interface View2 {
        void setPresenter(Presenter presenter);

        /**
         * The default just forwards to setPresenter, so an implementer that overrides only
         * setPresenter still receives the presenter; overriding this instead skips setPresenter.
         */
        default void onDataLoaded(Presenter presenter) {
            setPresenter(presenter);
        }

        void setEnabledState(boolean enabled);

        void setVisibleState(boolean visible);

        /**
         * Both loading hooks default to doing nothing and neither calls the other, so a View2 that
         * overrides neither ignores loading changes.
         */
        default void setLoading(boolean loading) {
        }

        default void setLoadingState(boolean loading) {
        }

        void showUpdateBookDataError(String msg);

        void showMessage(String msg);

        void showToast(String msg);

        void showError(String error);

        void showBookDetail(BookDetail book);

        void showBookDetailUpdate(BookDetail bookDetail);

        void showBookDevice(BookDevice bookDevice);

        void showBookParam(ParamModel param);
    }
}
