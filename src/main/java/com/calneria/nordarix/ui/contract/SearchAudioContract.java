package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYAlbum;

import java.util.List;

public interface SearchAudioContract {
    interface View extends BaseView<Presenter> {
        void showSearchResult(List<XMLYAlbum> list);

        /**
         * Each search contract pairs its result list with a message-only failure callback.
         */
        void showSearchResultFailed(String message);
    }

    interface Presenter extends BasePresenter {
        /**
         * pageNo is an int here. VideoBatchContract takes its ids as a String.
         */
        void search(String keyword, int pageNo);
    }
}
