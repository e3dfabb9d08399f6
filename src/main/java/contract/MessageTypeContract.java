/*
 * Declares loading message types with a refresh flag on View2, and Presenter methods, typed
 * through BaseView with View2, that take the list or an error.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.MessageTypeModel;

import java.util.List;

/**
 * 用途  分类消息类型的契约
 */
public interface MessageTypeContract {

    interface Presenter extends BaseView<View2> {

        void showMessageTypesError(String message);// 消息类型加载失败

        void showMessageTypes(List<MessageTypeModel> list); // 消息类型显示
    }

    interface View2 extends LoadingView {
        void loadMessageTypes(boolean refresh);
    }
}
