/*
 * Declares loading global configs for a grade on View2, and Presenter methods that take the config
 * list with its refresh flag, or a message.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.GlobalConfigModel;

import java.util.List;

public interface GlobalConfigContract2 {
    interface Presenter extends BaseView<View2> {
        void showConfigMessage(String message);
        void showGlobalConfigs(List<GlobalConfigModel> list, boolean refresh);
    }

    interface View2 extends LoadingView {
        void loadGlobalConfigs(boolean refresh, String gradeId);
    }
}
