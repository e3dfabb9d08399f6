/*
 * Runs a VIP purchase. The presenter fetches VIP details, creates an order, starts a general or
 * WeChat payment with identical unnamed arguments, launches payment from an Android Activity, and
 * cancels it. The view shows details, user info, the WeChat request, an untyped result and several
 * message strings.
 */
package contract;

import android.app.Activity;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.WeChatPayReq;

public interface VipPurchaseContract {
    public interface Presenter extends LoadingView {
        void cancelVipPay();

        void launchVipPay(Activity activity, String str);

        void requestVipDetail();

        void requestVipOrder(String str, int i);

        void requestVipPay(String str, String str2, String str3, String str4, int i, String str5);

        void requestWechatVip(String str, String str2, String str3, String str4, int i, String str5);
    }

    public interface View2 extends BaseView<Presenter> {
        void showUserInfo(UserBean userBean);

        void showVipDetail(VipDetailModel vipDetailModel);

        void showVipError(String str);

        void showVipPayMessage(String str);

        /**
         * Takes a plain Object, so the receiver must check and cast its type.
         */
        void showVipResult(Object obj);

        void showVipTip(String str);

        void showVipUser(UserBean userBean);

        void showVipWechatPay(WeChatPayReq weChatPayReq);
    }
}
