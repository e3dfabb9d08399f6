/*
 * Lists unlocked books. The presenter loads one page for a type string with a refresh flag, and
 * the view gets a Book list or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.Book;

import java.util.List;

public interface UnlockBookContract {
    interface View extends BaseView<Presenter> {

        void showUnlockBooks(List<Book> result);

        void showUnlockBooksFailed(String message);

    }

    interface Presenter extends BasePresenter {
        void loadUnlockBooks(boolean isRefresh, String type, int page);

    }
}
