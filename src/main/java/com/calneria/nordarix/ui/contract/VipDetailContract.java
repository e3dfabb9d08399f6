/*
 * Declares the view and presenter pair for a membership screen. The presenter has calls to load
 * payment orders, pay with Alipay from an Activity, fetch the user, unlock a free VIP and load the
 * VIP list. The view has matching show callbacks, with separate failure callbacks only for order
 * info and free unlock.
 */
package com.calneria.nordarix.ui.contract;

import android.app.Activity;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.WeChatPayReq;

public interface VipDetailContract {

    interface View extends BaseView<Presenter> {


        void showOrderInfo(String info);

        void showOrderInfoFailed(String info);

        /**
         * The result arrives as Object, so the view must check and cast it before use.
         */
        void showAliPayResult(Object info);

        void showWechatOrderInfo(WeChatPayReq req);

        void showUserInfo(UserBean user);

        void showFreeUnlockVip(UserBean userBean);

        void showFreeUnlockVipFailed(String info);

        void showVipList(VipDetailModel vipDetail);
    }

    interface Presenter extends BasePresenter {
        void loadOrderInfo(String price, String goodsType, String goodsId, String payType, int payStatus, String userId);

        /**
         * Takes the same parameters in the same order as loadOrderInfo, with payStatus the only
         * int among String fields.
         */
        void loadWeChatOrderInfo(String price, String goodsType, String goodsId, String payType,int payStatus, String userId);

        void aliPay(Activity activity, String orderInfo);

        void loadUserInfo();

        void freeUnlockVip(String title, int id);

        void loadVipList();
    }
}
