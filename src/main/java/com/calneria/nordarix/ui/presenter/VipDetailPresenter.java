/*
 * Drives a VIP purchase screen: each load method starts one repository call on the io scheduler,
 * delivers its result on the ui scheduler to a private show method, and routes most failures
 * through ExceptionMessageUtils to the view. Order requests, the blocking Alipay PayTask call and
 * the free unlock all lead to the view's loading indicator being turned off, although an Alipay
 * success does not. User info and the VIP list leave the indicator untouched. Every subscription
 * goes into one CompositeDisposable, so unsubscribe cancels all pending work at once.
 */
package com.calneria.nordarix.ui.presenter;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.VipDetailModel;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.VipDetailContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

public class VipDetailPresenter implements VipDetailContract.Presenter {
    private static final String TAG = "VipDetailPresenter";
    private final BookDetailRepository mBookDetailRepository;
    private final BaseSchedulerProvider mSchedulerProvider;
    private final CompositeDisposable mCompositeDisposable;
    private final VipDetailContract.View mView;

    /**
     * Fetches the repository singleton and the scheduler provider, and rejects a null provider or
     * view. Only then does it register itself with the view, so the view never receives a
     * presenter whose fields are unset.
     */
    public VipDetailPresenter(VipDetailContract.View homeView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mView = Preconditions.checkNotNull(homeView, "tasksView cannot be null!");
        mView.setPresenter(this);
    }

    /**
     * Nothing is loaded here; data arrives only when the view calls one of the load methods.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear disposes every tracked subscription but leaves the composite usable, so a load
        // call made after unsubscribe still runs and is tracked.
        mCompositeDisposable.clear();
    }

    @Override
    public void loadUserInfo() {
        Disposable disposable = mBookDetailRepository.syncUserInfo()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showUserInfo,
                        e -> {
                            mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showUserInfo(UserBean userBean) {
        mView.showUserInfo(userBean);
    }

    @Override
    public void loadVipList() {
        Disposable disposable = mBookDetailRepository.loadVipList()
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showVipList,
                        e -> {
                            mView.showErrorMsg(ExceptionMessageUtils.errorMsg(e.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadOrderInfo(String userId, String productionId, String productionName, String price, int intday, String source) {
        // The last repository argument is always null here. Success and failure both end in
        // setLoadingView(false).
        Disposable disposable = mBookDetailRepository.loadOrderInfo(userId, productionId, productionName, price, intday, source, null)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showOrderInfo,
                        e -> {
                            showOrderInfoFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadWeChatOrderInfo(String userId, String productionId, String productionName, String price, int intday, String source) {
        // Follows the same flow as loadOrderInfo, but passes the fixed "APP" value and null to the
        // repository, and success hands a WeChatPayReq to the view.
        Disposable disposable = mBookDetailRepository.loadWeChatOrderInfo(userId, productionId, productionName, price, intday, source, "APP", null)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showWechatOrderInfo,
                        e -> {
                            showOrderInfoFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * 支付宝支付
     */
    @Override
    public void aliPay(Activity activity, String orderInfo) {
        // payV2 blocks until the payment UI returns, so it runs inside Flowable.create on the io
        // scheduler rather than on the calling thread.
        Disposable disposable = Flowable.create((FlowableOnSubscribe<Map<String, String>>) ob -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(activity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);
            // A null or empty result map counts as a failure and takes the error path, which hides
            // the loading view; a non-empty map is emitted exactly once.
            if (result != null && result.size() > 0) {
                ob.onNext(result);
            } else {
                ob.onError(new Exception("支付宝支付失败"));
            }
            // After onError the emitter has already terminated and ignores this call; after onNext
            // it ends the stream normally.
            ob.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showAliPayResult,
                        e -> {
                            // Payment failures reuse the order-failure callback, so from the
                            // callback alone the view cannot tell a failed order request from a
                            // failed payment.
                            showOrderInfoFailed(ExceptionMessageUtils.errorMsg(e.getMessage()));
                        });
        mCompositeDisposable.add(disposable);

    }

    @Override
    public void freeUnlockVip(String productionId, int intday) {
        Disposable disposable = mBookDetailRepository.freeUnlockVip(productionId, intday)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showFreeUnlockVip,
                        e -> showUnlockVipFailed(ExceptionMessageUtils.errorMsg(e.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    /**
     * Success path of freeUnlockVip: hides the loading view, then passes the returned user to the
     * view.
     */
    private void showFreeUnlockVip(UserBean userBean) {
        mView.setLoadingView(false);
        mView.showFreeUnlockVip(userBean);
    }

    private void showUnlockVipFailed(String string) {
        mView.setLoadingView(false);
        mView.showFreeUnlockVipFailed(string);
    }

    /**
     * Receives the raw result map from payV2; unlike the order and unlock handlers, it does not
     * touch the loading view.
     */
    private void showAliPayResult(Object o) {
        mView.showAliPayResult(o);
    }

    private void showWechatOrderInfo(WeChatPayReq weChatPayReq) {
        mView.setLoadingView(false);
        mView.showWechatOrderInfo(weChatPayReq);
    }

    private void showOrderInfoFailed(String string) {
        mView.setLoadingView(false);
        mView.showOrderInfoFailed(string);
    }

    private void showOrderInfo(String orderInfo) {
        mView.setLoadingView(false);
        mView.showOrderInfo(orderInfo);
    }

    private void showVipList(VipDetailModel vipDetailModel) {
        mView.showVipList(vipDetailModel);
    }
}
