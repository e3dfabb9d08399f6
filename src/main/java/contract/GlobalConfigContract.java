/*
 * Loads the global config lists and the home config, each with a refresh flag and a grade id
 * string. Both success callbacks take a refresh flag next to their data, and failures reach the
 * view as a message through showConfigError or showConfigMessage.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;

import java.util.List;

public interface GlobalConfigContract {
    public interface Presenter extends LoadingView {
        /**
         * Shares a boolean-then-string shape with loadHomeConfig; only the method name separates
         * the two.
         */
        void loadGlobalConfigs(boolean refresh, String gradeId);

        void loadHomeConfig(boolean refresh, String gradeId);
    }

    public interface View2 extends BaseView<Presenter> {
        void showConfigError(String message);

        void showConfigHome(HomeConfigModel homeConfigModel, boolean refresh);

        void showConfigMessage(String message);

        void showGlobalConfigs(List<GlobalConfigModel> list, boolean refresh);
    }
}
