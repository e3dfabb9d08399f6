/*
 * Declares the book details screen contract: View takes results as success and Failed pairs, with
 * a message on failure, for the detail, a data update and the device permission, and Presenter
 * declares the matching requests plus loadBookParam.
 */
package com.alvimex.book.ui.contract;

import com.alvimex.book.base.BasePresenter;
import com.alvimex.book.base.BaseView;
import com.alvimex.book.bean.BookDetail;
import com.alvimex.book.bean.BookDevice;

public interface BookDetailsContract {
    interface View extends BaseView<Presenter> {
        void showBookDetail(BookDetail detail);
        void showBookDetailFailed(String msg);

        void showUpdateBookData(BookDetail bookDetail);
        void showUpdateBookDataFailed(String msg);

        void showBookPermission(BookDevice bd);
        void showBookPermissionFailed(String msg);
    }

    interface Presenter extends BasePresenter {
        void loadBookDetail(String bookId);

        void updateBookData(String bookData);
        
        void loadBookPermission(boolean needRefresh, String imei, String bookId);
        
        void loadBookParam(String bookId, String sign);
    }
}
