/*
 * Contract for scanning a picked page image of a book; the resulting Page reaches showPage and
 * failures reach showError. View2 offers both showLoading/hideLoading and setLoading(boolean) as
 * independent methods.
 */
package book.contract;

import android.net.Uri;

import com.alvimex.book.base.BaseView;
import com.alvimex.book.base.LoadListener;
import com.alvimex.book.bean.Page;

/**
 * 绘本页面图片编辑
 */

public interface PageEditContract {
    interface Presenter extends LoadListener {
        /**
         * Only the book id and the image Uri are passed, no page id.
         */
        void scanPageImage(String bookId, Uri imageUri);
    }

    interface View extends BaseView<Presenter> {
        void showPage(Page page);

        void showLoading();

        void hideLoading();

        void showError(String msg);
    }

    interface View2 {
        /**
         * Abstract here, with no setPresenter to forward to.
         */
        void onDataLoaded(Presenter presenter);

        void showLoading();

        void hideLoading();

        void setLoading(boolean loading);

        void showMessage(String msg);

        void showPage(Page page);

        void showError(String msg);
    }
}
