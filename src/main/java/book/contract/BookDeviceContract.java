/*
 * Contract for loading a book's device data and reading permission; results come back to either
 * view role through showBookDevice, showBookDetail, showToast and showError.
 */
package book.contract;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;

public interface BookDeviceContract {
    interface Presenter extends LoadListener {
        void loadDevice(String bookId);

        void loadBookPermission(boolean online, String bookId, String openId);
    }

    interface View extends BaseView<Presenter> {
        void showBookDetail(BookDetail book);

        void showToast(String msg);

        void showBookDevice(BookDevice device);

        void showError(String error);
    }

    interface View2 {
        /**
         * Abstract here, with no setPresenter to forward to, so each implementer must keep the
         * presenter itself.
         */
        void onDataLoaded(Presenter presenter);

        void showBookDetail(BookDetail book);

        void showToast(String msg);

        void showBookDevice(BookDevice device);

        void showError(String error);
    }
}
