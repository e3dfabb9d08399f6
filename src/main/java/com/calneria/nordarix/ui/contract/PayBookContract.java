/*
 * Covers paying for a book. The presenter creates an order either as a string or as a
 * WeChatPayReq, pays with an Activity and that order string, loads ProductionDetail, and unlocks
 * chapters for free. Each result reaches the view through a callback.
 */
package com.calneria.nordarix.ui.contract;

import android.app.Activity;

import com.calneria.nordarix.base.BasePresenter;
import com.calneria.nordarix.base.BaseView;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;

import java.util.List;

public interface PayBookContract {

    interface View extends BaseView<Presenter> {
        void showUserBook(UserBook userBook);
        void showUserBookFailed(String message);
        void showOrderInfo(String orderStrings);
        void showOrderInfoFailed(String message);
        /**
         * payResult is typed Object, so the view must know the concrete type that aliPay delivers
         * before using it.
         */
        void showAliPayResult(Object payResult);
        void showProduction(ProductionDetail production);
        void showWechatOrderInfo(WeChatPayReq payReq);
    }

    interface Presenter extends BasePresenter {
        /**
         * Both order loads take the same seven arguments, including the chapter list. Only the
         * View callback differs: showOrderInfo gets a string and showWechatOrderInfo gets a
         * WeChatPayReq.
         */
        void loadOrderInfo(String bookId, String productType,String orderName, String price, int quantity, String channel, List<String> chapterList);
        void loadWeChatOrderInfo(String bookId, String productType,String orderName, String price, int quantity, String channel, List<String> chapterList);
        void aliPay(Activity activity, String orderInfo);
        void loadProductionInfo(String productionId);
        void freeUnlockBook(String bookId,int type,List<String> chapterList);
    }
}
