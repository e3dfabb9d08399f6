/*
 * Payment contract with the same order, aliPay and production methods as the book payment
 * contract. The difference is free unlocking, which takes a productionId and an int type and
 * reports either a UserBean or a failure message.
 */
package com.calneria.nordarix.ui.contract;

import android.app.Activity;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;

import java.util.List;

public interface PayContract {

    interface View extends BaseView<Presenter> {
        void showUserBook(UserBook userBook);
        void showUserBookFailed(String message);
        void showOrderInfo(String orderStrings);
        void showOrderInfoFailed(String message);
        /**
         * payResult is typed Object here as well, so any cast the view makes must match what
         * aliPay actually delivers.
         */
        void showAliPayResult(Object payResult);
        void showProduction(ProductionDetail production);
        void showFreeUnlockVip(UserBean userBean);
        void showFreeUnlockVipFailed(String message);
        void showWechatOrderInfo(WeChatPayReq payReq);
    }

    interface Presenter extends BasePresenter {
        void loadOrderInfo(String bookId, String productType,String orderName, String price, int quantity, String channel,List<String> chapterList);
        void loadWeChatOrderInfo(String bookId, String productType,String orderName, String price, int quantity, String channel,List<String> chapterList);
        void aliPay(Activity activity, String orderInfo);
        void loadProductionInfo(String productionId);
        /**
         * Unlike freeUnlockBook in the book payment contract, this takes no chapter list, only the
         * production id and the int type.
         */
        void freeUnlockVip(String productionId, int type);
    }
}
