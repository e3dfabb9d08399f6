/*
 * Backs a points detail screen. The presenter loads records for an int type, and the view receives
 * them as a PointTrackModel list.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.PointTrackModel;

import java.util.List;

public interface PointDetailContract {

    interface View extends BaseView<Presenter> {
        void showPointDetail(List<PointTrackModel> list);
    }

    interface Presenter extends BasePresenter {
        void loadPointDetail(int type);
    }
}
