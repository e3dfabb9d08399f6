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

        void showSystemMessageError(String message);// 系统消息错误

        void showSystemMessages(List<SystemMessageModel> list);

    }

    interface View2 extends LoadingView {

        /**
         * The page arrives as a primitive int, so it is never null.
         */
        void requestSystemMessages(int page);
    }
}
