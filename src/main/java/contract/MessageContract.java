package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.MessageModel;

import java.util.List;

public interface MessageContract {

    /**
     * View2 is bound through BaseView to this contract's Presenter.
     */
    interface View2 extends BaseView<Presenter> {

        void showMessagesDeleted(String message);// 消息已清空

        void showLoadMessagesError(String message);// 消息列表加载失败

        /**
         * The list comes with a second string argument, and both are required by the signature.
         */
        void showMessages(List<MessageModel> list, String tip);// 消息列表展示

        void showDeleteMessagesError(String message);// 消息清空失败
    }

    interface Presenter extends LoadingView {

        void deleteMessages(String type, String latestCreateAt);// 清空消息

        /**
         * page is a primitive int. The two strings before it are positional.
         */
        void loadMessages(String type, String readCreateAt, int page);// 消息列表请求
    }
}
