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

        void markMessageRead(String msgId);// 标记消息已读

        void requestMessages(String detail);// 消息列表请求

        /**
         * The list comes with a second string argument, and both are required by the signature.
         */
        void showMessages(List<MessageModel> list, String display);// 消息列表展示

        void requestMessageDetail(String categoryId);// 请求指定消息的明细内容
    }

    interface Presenter extends LoadingView {

        void showMessageError(String content, String categoryId);// 显示消息错误或异常

        /**
         * diskCacheClearSize is a primitive int. The two strings before it are positional.
         */
        void showMessageProgress(String contents, String cacheToMemory, int diskCacheClearSize);// 消息进度显示
    }
}
