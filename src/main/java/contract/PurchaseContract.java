/*
 * Pairs a purchase presenter with its view. The presenter offers init, a checkout for a user's
 * several book ids, device or course order creation, querying by out_trade_no, and paying from an
 * Activity. The view receives order ids, payment parameters that include an app scheme, a
 * UserBook, WeChatPayReq or ProductionDetail, an Object result, and message or warning text.
 */
package contract;

import android.app.Activity;

import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.base.LoadingView;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;

import java.util.List;

public interface PurchaseContract {

    interface PurchasePresenter extends LoadingView {
        /**
         * Unlike the order calls, checkout takes the user id as a String and a whole list of book
         * ids.
         */
        void checkout(String userId, int serviceApi, List<String> bookId);
        void createCourseOrder(String out_trade_no, String body,String courseId, String total_amount, int serviceApi, String payWay, List<String> fields);
        void createOrder(String out_trade_no, String body, String deviceId, String total_amount, int serviceApi, String payWay, List<String> fields);
        void queryOrder(String out_trade_no);
        void init();
        void pay(Activity pActivity, String out_trade_no);
    }

    interface PurchaseView extends BaseView<PurchasePresenter> {


        void showMessage(String string);

        void showUserBook(UserBook userBook);

        void showResult(Object serviceApi);

        void showOrderId(String out_trade_no);

        void showPayParams(String param, String appScheme, String alipayParams);

        void showWarning(String string);

        void showWeChatPay(WeChatPayReq weChatPayReq);

        void showProductionDetail(ProductionDetail weChatPayReq);
    }
}
