/*
 * Pairs a payment presenter with its view. Each presenter call carries an out_trade_no string:
 * creating a device or course order, paying from an Activity, querying, or refunding. The view
 * receives a UserBook, UserBean, WeChatPayReq, ProductionDetail, an order id or a plain Object,
 * plus error, message and warning text.
 */
package contract;

import android.app.Activity;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;

import java.util.List;

public interface PaymentContract2 {

    interface PaymentPresenter extends LoadingView {
        void queryOrder(String out_trade_no);
        void pay(Activity pActivity, String out_trade_no);
        void refundOrder(String out_trade_no, int userId);
        /**
         * The two create calls differ only in taking a deviceId or a courseId third, and the
         * amount goes in as a String.
         */
        void createOrder(String out_trade_no,  String body,String deviceId, String total_amount, int userId, String payWay, List<String> deviceGroup);
        void createCourseOrder(String out_trade_no, String body,String courseId, String total_amount, int userId, String payWay, List<String> deviceGroup);
    }

    interface PaymentView extends BaseView<PaymentPresenter> {


        void showError3(String s);

        void showUserBook(UserBook userBook);

        void showResult(Object s);

        void showOrderId(String out_trade_no);

        void showUser(UserBean bean);

        void showWeChatPay(WeChatPayReq weChatPayReq);

        void showProductionDetail(ProductionDetail weChatPayReq);

        void showMessage(String string);

        void showWarning(String string);
    }



}
