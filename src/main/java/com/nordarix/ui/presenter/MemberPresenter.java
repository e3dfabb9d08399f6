/*
 * Runs the membership purchase flow against BookRepository2 and PayTask from the Alipay SDK, and
 * reports each step to a VipPurchaseContract view. The two order calls, submitWeChatPay and
 * createOrder, pass null where a book id list is accepted. launchVipPay runs a given order string
 * through PayTask on the io scheduler. Pay failures go through showErrorMessage, which turns
 * progress off before showing a tip. The user and detail loads report through showError. All work
 * shares one CompositeDisposable that hideLoading clears.
 */
package com.nordarix.ui.presenter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import contract.VipPurchaseContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class MemberPresenter implements VipPurchaseContract.Presenter {


    private static final String TAG = "zi";
    @NonNull
    private final VipPurchaseContract.View2 view;

    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    /**
     * Null arguments fail fast here. showData(this) is the last step, so the view only sees a
     * presenter whose fields are all set.
     */
    public MemberPresenter(@NonNull VipPurchaseContract.View2 tasksView) {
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
    public void requestWechatVip(String goodsType, String goodsDesc, String price, String auditId, int minute, String from) {
        // A fixed "APP" value and a null book list are added after the six arguments, which pass
        // through in order. The request object that comes back goes to the view.
        Disposable disposable = dataManager.submitWeChatPay(goodsType, goodsDesc, price, auditId, minute, from, "APP", null).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(weChatPayReq -> {
            showWeChatPayRequest(weChatPayReq);
        }, throwable -> {
            showErrorMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showWeChatPayRequest(WeChatPayReq payReq) {
        // Progress is switched off before the pay request is handed over, so the indicator does
        // not stay on while the view acts on it.
        view.showProgress(false);
        view.showVipWechatPay(payReq);
    }

    @Override
    public void requestVipPay(String goodsType, String goodsDesc, String price, String auditId, int minute, String from) {
        // The string emitted by createOrder is passed to showPayFailure, which turns progress off
        // and hands the text to view.showVipError. Errors take the tip path.
        Disposable disposable = dataManager.createOrder(goodsType, goodsDesc, price, auditId, minute, from, null).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(s -> {
            showPayFailure(s);
        }, throwable -> {
            showErrorMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showPayFailure(String msg) {
        view.showProgress(false);
        view.showVipError(msg);
    }

    @Override
    public void launchVipPay(Activity activity, String orderInfo) {
        // Flowable.create wraps the blocking payV2 call so it runs on the io scheduler and not on
        // the main thread. The PayTask is built with the caller's activity.
        Disposable disposable = Flowable.create(e -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            // A null or empty result map becomes an error with a fixed message, which ends in
            // showErrorMessage. A non-empty map is emitted once and reaches view.showVipResult.
            if (result != null && result.size() > 0) {
                e.onNext(result);
            } else {
                e.onError(new Exception("支付宝支付失败"));
            }
            // After onError the emitter ignores onComplete, so the stream ends exactly once on
            // either branch.
            e.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(o -> {
            showPayResult(o);
        }, throwable -> {
            showErrorMessage(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    /**
     * This is the shared failure path for requestWechatVip, requestVipPay and launchVipPay:
     * progress goes off first, then the mapped message is shown as a tip.
     */
    private void showErrorMessage(String msg) {
        view.showProgress(false);
        view.showVipTip(msg);
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void requestVipDetail() {
        // Loads the current user for the membership screen. A failure goes to showError, which
        // leaves the progress indicator as it is.
        Disposable disposable = dataManager.getCurrentUser().subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(user -> {
            showMemberInfo(user);
        }, throwable -> {
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showMemberInfo(UserBean user) {
        view.showVipUser(user);
    }

    @Override
    public void requestVipOrder(String ticket, int seriesId) {
        // The ticket and series id are passed through loginWithTicket. Both outcomes turn progress
        // off, then go to showUserInfo or to showVipPayMessage with the mapped text.
        Disposable disposable = dataManager.loginWithTicket(ticket, seriesId).subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(user -> {
            showUserInfo(user);
        }, throwable -> {
            showOrderFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showOrderFailure(String s) {
        view.showProgress(false);
        view.showVipPayMessage(s);
    }

    private void showUserInfo(UserBean user) {
        view.showProgress(false);
        view.showUserInfo(user);
    }

    private void showPayResult(Object o) {
        view.showVipResult(o);
    }

    @Override
    public void cancelVipPay() {
        // Fetches the VIP detail and forwards it to view.showVipDetail. Errors use showError and
        // leave progress unchanged.
        Disposable disposable = dataManager.getVipDetail().subscribeOn(schedulerProvider.io()).observeOn(schedulerProvider.mainThread()).subscribe(vipDetailModel -> {
            showVipDetail(vipDetailModel);
        }, throwable -> {
            view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
        });
        disposables.add(disposable);
    }

    private void showVipDetail(VipDetailModel vipDetailModel) {
        view.showVipDetail(vipDetailModel);
    }
}
