package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;

/**
 * One customer-service request on the presenter side and its three-string result on the view side.
 */
public interface ActionContract {
    public interface Presenter extends LoadingView {
        void loadCustomerService();
    }

    public interface View2 extends BaseView<Presenter> {
        void showCustomerService(String imageUrl, String corpId, String url);
    }
}
