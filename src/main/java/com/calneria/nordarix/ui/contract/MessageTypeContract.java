/*
 * Fetches the list of MessageTypeModel entries for the view, or a failure message. The only input
 * is the spinnerVisibility flag passed to loadMessageTypeList.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.MessageTypeModel;

import java.util.List;

public interface MessageTypeContract {

    interface View extends BaseView<Presenter> {
        void showMessageTypeList(List<MessageTypeModel> list);
        void showMessageTypeListFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadMessageTypeList(boolean spinnerVisibility);
    }
}
