/*
 * Starts payments, either general or WeChat-specific, and reports a checked payment as a string
 * with a flag. The view is told when a payment starts and receives an error, a result, a status,
 * or a WeChatPayReq.
 */
package contract;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.WeChatPayReq;

import java.util.List;

public interface PaymentContract {
    public interface Presenter extends LoadingView {
        void onPaymentChecked(String str, boolean z);

        /**
         * All parameters are unnamed, and the signature matches requestWechatPay exactly, so
         * arguments must be kept in the same order for both.
         */
        void requestPayment(String str, String str2, String str3, String str4, int i, String str5, List<String> list);

        void requestWechatPay(String str, String str2, String str3, String str4, int i, String str5, List<String> list);
    }

    public interface View2 extends BaseView<Presenter> {
        void onPaymentStarted();

        void showPaymentError(String str);

        void showPaymentResult(String str);

        void showPaymentStatus(String str, boolean z);

        void showWechatPay(WeChatPayReq weChatPayReq);
    }
}
