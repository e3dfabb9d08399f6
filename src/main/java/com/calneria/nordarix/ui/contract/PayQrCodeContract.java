/*
 * Pairs a payment screen's View with its Presenter. The presenter requests an order from book id,
 * name, price, expiry, quantity, payment method and a coupon list, and checks a payment by order
 * number. The view receives order text, WeChat request data, success, or a failure message with an
 * isAlipay flag.
 */
package com.calneria.nordarix.ui.contract;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.WeChatPayReq;

import java.util.List;

public interface PayQrCodeContract {
    interface View extends BaseView<Presenter> {

        void showOrderInfo(String orderInfo);

        void showOrderInfoFailed(String message);

        void showWechatOrderInfo(WeChatPayReq data);

        void showPaySuccess();

        void showPayFailed(String message, boolean isAlipay);
    }

    interface Presenter extends BasePresenter {

        void loadOrderInfo(String bookId, String name, String price, String expire, int quantity, String payment, List<String> discountCoupons);

        void checkPayResult(String orderNo, boolean isAlipay);

        void loadWeChatOrderInfo(String bookId, String name, String price, String expire, int quantity, String payment, List<String> discountCoupons);
    }
}
