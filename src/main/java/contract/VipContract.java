/*
 * Reports a VIP check, a flag with a string, to the presenter. The view shows VipInfoModel details
 * or a message.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.VipInfoModel;

public interface VipContract {
    public interface Presenter extends LoadingView {
        void onVipChecked(boolean z, String str);
    }

    public interface View2 extends BaseView<Presenter> {
        void showVipInfo(VipInfoModel vipInfoModel);

        void showVipMessage(String str);
    }
}
