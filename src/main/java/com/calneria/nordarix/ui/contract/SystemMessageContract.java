/*
 * Lists system messages. The presenter loads one page by an int page number, and the view gets a
 * SystemMessageModel list or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.SystemMessageModel;

import java.util.List;

public interface SystemMessageContract {
    interface View extends BaseView<Presenter> {
        void showMessageList(List<SystemMessageModel> list);

        void showMessageListFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadMessageList(int page);
    }
}
