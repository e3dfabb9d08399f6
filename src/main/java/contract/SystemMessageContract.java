package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.SystemMessageModel;

import java.util.List;

/**
 * 系统消息 契约
 */
public interface SystemMessageContract {

    /**
     * Presenter is bound through BaseView to this contract's View2.
     */
    interface Presenter extends BaseView<View2> {

        void requestSystemMessages(String videoId);// 请求系统消息

        void showSystemMessages(List<SystemMessageModel> list);

    }

    interface View2 extends LoadingView {

        /**
         * The count arrives as a primitive int, so it is never null.
         */
        void showSystemMessageCount(int data);
    }
}
