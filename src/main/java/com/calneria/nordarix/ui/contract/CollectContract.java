/*
 * Pairs a view and presenter for collected Book items. Loading takes a page number alone, with no
 * page size, unlike the audio and video collection contracts.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface CollectContract {

    interface View extends BaseView<Presenter> {
        void showCollectBookList(List<Book> list);
        void showCollectBookListFailed(String message);
        void showDeleteCollect(String message);
        void showDeleteCollectFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadCollectBook(int page);
        /**
         * The boolean lets one method both set and clear the collected state. The View's delete
         * callbacks report a String message rather than a Boolean.
         */
        void updateCollectBook(String publishingId,String bookId,boolean isCollect);
    }
}
