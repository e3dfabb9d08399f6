/*
 * Drives the payment screen: loading product detail, creating orders through createOrder or
 * submitWeChatPay, running an order string through PayTask from the Alipay SDK, and exchanging a
 * ticket for a user. Every call subscribes on the io scheduler, observes on the main thread and is
 * tracked in one CompositeDisposable. queryOrder clears that set before it starts, so it cancels
 * any request still running, including a pay in progress. Failures are mapped to text by
 * ErrorMessageUtils and sent to a different view method for each call.
 */
package com.nordarix.ui.presenter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import contract.PaymentContract2;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class PayPresenter implements PaymentContract2.PaymentPresenter {

    private static final String TAG = "zb";
    @NonNull
    private final PaymentContract2.PaymentView view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * Null arguments fail fast. showData(this) comes last, so the view receives a fully
     * initialised presenter.
     */
    public PayPresenter(@NonNull PaymentContract2.PaymentView tasksView) {
        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(this);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Disposes every pending request from this presenter, so none of their callbacks reach the
        // view. The composite stays reusable.
        disposables.clear();
    }

    @Override
    public void queryOrder(String s) {
        // Clearing first disposes every earlier request, not only earlier detail queries. Of all
        // the work started so far, only this query can still reach the view.
        disposables.clear();
        Disposable disposable = dataManager.getProductionDetail(s).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(productionDetail -> {
            showProductDetail(productionDetail);
        }, throwable -> {
            showErrorMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showProductDetail(ProductionDetail productionDetail) {
        view.showProductionDetail(productionDetail);
    }

    /**
     * A detail failure shows the message and also switches the view to its empty state with
     * showEmpty(true).
     */
    private void showErrorMessage(String orderCanceled) {
        view.showError(orderCanceled);
        view.showEmpty(true);
    }

    @Override
    public void pay(Activity activity, final String orderInfo) {
        // payV2 blocks, so Flowable.create moves it onto the io scheduler. The result map or the
        // failure comes back on the main thread.
        Disposable disposable = Flowable.create(e -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            // A null or empty map becomes an error with a fixed message and ends in
            // showPayFailure. A non-empty map is emitted once to view.showResult. The later
            // onComplete is ignored after onError.
            if (result != null && result.size() > 0) {
                e.onNext(result);
            } else {
                e.onError(new Exception("支付宝支付失败"));
            }
            e.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(o -> {
            showPayResult(o);
        }, throwable -> {
            showPayFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showPayResult(Object o) {
        view.showResult(o);
    }

    /**
     * This is the failure path for pay, createCourseOrder and createOrder: progress goes off, then
     * the mapped text is shown through showWarning.
     */
    private void showPayFailure(String msg) {
        view.showProgress(false);
        view.showWarning(msg);
    }

    @Override
    public void refundOrder(String ticket, int seriesId) {
        // The ticket and series id go to loginWithTicket. Both outcomes turn progress off, then
        // call showUser or showError3.
        Disposable disposable = dataManager.loginWithTicket(ticket, seriesId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(user -> {
            showUserInfo(user);
        }, throwable -> {
            showOrderFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showOrderFailure(String s) {
        view.showProgress(false);
        view.showError3(s);
    }

    private void showUserInfo(UserBean user) {
        view.showProgress(false);
        view.showUser(user);
    }

    private void showUserBook(UserBook book) {
        view.showProgress(false);
        view.showUserBook(book);
    }

    private void showPayMessage(String s) {
        view.showProgress(false);
        view.showMessage(s);
    }

    @Override
    public void createCourseOrder(String goodsType, String goodsDesc, String price, String auditId, int minute, String from, List<String> bookIds) {
        // bookIds and the other arguments pass through unchanged. The emitted string goes to
        // view.showMessage after progress is turned off.
        Disposable disposable = dataManager.createOrder(goodsType, goodsDesc, price, auditId, minute, from, bookIds).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(s -> {
            showOrderSuccess(s);
        }, throwable -> {
            showPayFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showOrderSuccess(String s) {
        view.showProgress(false);
        view.showMessage(s);
    }

    @Override
    public void createOrder(String gameKey, String goodsType, String goodsDesc, String price, int i, String userName, List<String> bookIds) {
        // The seven arguments fill the first six slots of submitWeChatPay in order, then bookIds.
        // A fixed "APP" value is placed just before bookIds, giving eight repository arguments.
        Disposable disposable = dataManager.submitWeChatPay(gameKey, goodsType, goodsDesc, price, i, userName, "APP", bookIds).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(weChatPayReq -> {
            showWeChatPayRequest(weChatPayReq);
        }, throwable -> {
            showPayFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showWeChatPayRequest(WeChatPayReq payReq) {
        // The request object reaches the view without any change to the progress indicator.
        view.showWeChatPay(payReq);
    }
}
