/*
 * Narrows the global config flow to a single list request. The view gets the GlobalConfigModel
 * list with a refresh flag, or a message.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.GlobalConfigModel;

import java.util.List;

public interface GlobalConfigListContract {
    public interface Presenter extends LoadingView {
        /**
         * Same boolean-then-string shape as GlobalConfigContract.loadGlobalConfigs.
         */
        void loadGlobalConfigs(boolean refresh, String gradeId);
    }

    public interface View2 extends BaseView<Presenter> {
        /**
         * Uses the same list-then-boolean order as GlobalConfigContract.showGlobalConfigs.
         */
        void showGlobalConfigList(List<GlobalConfigModel> list, boolean refresh);

        void showGlobalConfigMessage(String message);
    }
}
