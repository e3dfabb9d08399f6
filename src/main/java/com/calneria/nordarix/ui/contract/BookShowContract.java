/*
 * Declares a View and Presenter for a book display screen: a config list loaded by grade id,
 * collect status and changes, permission checks, study history upload and download URLs. Collect
 * status is keyed by publishing id and book id on the Presenter, while the View's
 * showBookCollectStatus takes userId and bookId.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.UserBook;

import java.util.List;

public interface BookShowContract {

    interface View extends BaseView<Presenter>{

        void showCollectStatusResult(boolean isCollect);

        void showBookShowConfig(List<GlobalConfigModel> configModelList, boolean isRefresh);

        void showBookShowConfigFailed(String errorMessage);

        void showPermission(UserBook userBook, boolean isFree);

        void showPermissionFailed(String errorMessage, boolean authResult);

        /**
         * The argument order is userId then bookId, the reverse of BookListContract's
         * showBookCollectStatus.
         */
        void showBookCollectStatus(String userId, String bookId, boolean collect, boolean result);

        void startDownload(AuthUrl authUrl);
    }


    interface Presenter extends BasePresenter{

        void loadBookShowConfig(boolean forceUpdate,String gradeId);

        /**
         * No View method in this contract reports the outcome of this upload.
         */
        void uploadStudyHistory(String userId,String bookId,String publishingId,int lastClosePage);

        /**
         * Collect status is queried by publishing id and book id.
         */
        void loadCollectStatus(String publishingId, String bookId);

        void loadPermission(String bookId,boolean authResult);

        void updateCollectBook(String publishingId, String bookId, boolean collect);

        /**
         * The only View method that takes an AuthUrl is startDownload, and no failure callback is
         * declared for this URL load.
         */
        void loadUrl(String bookId, String userId);
    }

}
