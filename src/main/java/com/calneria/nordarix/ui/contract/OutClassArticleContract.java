package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.OutClassArticleModel;

import java.util.List;

public interface OutClassArticleContract {

    interface View extends BaseView<Presenter> {
        void showArticleList(List<OutClassArticleModel> list);
        void showArticleListFailed(String message);
    }

    interface  Presenter extends BasePresenter {
        /**
         * Takes a page number only, with no page size.
         */
        void loadArticle(int page);
    }
}
