/*
 * Loads and deletes messages of one type. Loads are keyed by type, a creation time and a page, and
 * showMessageList carries the type along with the list. Deletion uses the same type and creation
 * time, and reports a message string on success or failure.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.MessageModel;

import java.util.List;

public interface MessageCenterContract {

    interface View extends BaseView<Presenter> {
        void showMessageList(List<MessageModel> list, String messageType);
        void showMessageListFailed(String message);
        void showDeleteMessageSuccess(String message);
        void showDeleteMessageFailed(String message);
    }

    interface Presenter extends BasePresenter {
        void loadMessageList(String messageType,String createAt,int page);
        /**
         * Takes the type first and the creation time second, as loadMessageList does.
         */
        void deleteMessage(String messageType,String createAt);
    }
}
