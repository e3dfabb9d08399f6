package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.GlobalConfigModel;
import com.calneria.nordarix.model.HomeConfigModel;

import java.util.List;

public interface GlobalConfigContract {
    public interface Presenter extends LoadingView {
        /**
         * Shares a boolean-then-string shape with onConfigLoaded; only the method name separates
         * the two.
         */
        void onConfigChecked(boolean z, String str);

        void onConfigLoaded(boolean z, String str);
    }

    public interface View2 extends BaseView<Presenter> {
        void showConfigError(String str);

        void showConfigHome(HomeConfigModel homeConfigModel, boolean z);

        void showConfigMessage(String str);

        /**
         * The boolean follows the list, as in showConfigHome, where it follows the model.
         */
        void showGlobalConfigs(List<GlobalConfigModel> list, boolean z);
    }
}
