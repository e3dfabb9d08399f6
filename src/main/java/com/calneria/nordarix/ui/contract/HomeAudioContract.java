/*
 * Carries the audio home screen's XMLYCategory list from presenter to view. The only input
 * loadCategoryList takes is a forceUpdate flag, and no failure callback is declared.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.XMLYCategory;

import java.util.List;

public interface HomeAudioContract {

    interface View extends BaseView<Presenter> {
        void showCategoryList(List<XMLYCategory> audioCategoryList);
    }

    interface Presenter extends BasePresenter {
        void loadCategoryList(boolean forceUpdate);
    }
}
