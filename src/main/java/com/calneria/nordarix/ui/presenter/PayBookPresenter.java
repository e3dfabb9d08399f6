/*
 * Presenter for a book purchase screen. It loads product details, requests order data for two
 * payment routes, runs an Alipay SDK payment and unlocks books for free. Each call subscribes on
 * the provider's io scheduler, delivers on its ui scheduler, and adds its Disposable to one shared
 * CompositeDisposable. Because loadProductionInfo clears that container first, calling it cancels
 * any order, payment or unlock request still pending. Order and payment failures share
 * showOrderInfoFailed. Several result handlers hide the loading view, which nothing in this class
 * turns on.
 */
package com.calneria.nordarix.ui.presenter;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.PayBookContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

public class PayBookPresenter implements PayBookContract.Presenter {

    private static final String TAG = "PayBookPresenter";

    private final BookDetailRepository mBookDetailRepository;

    /**
     * Shared by all requests. A clear in unsubscribe or in loadProductionInfo disposes every
     * request still running.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final PayBookContract.View mPayQRView;

    private final BaseSchedulerProvider mSchedulerProvider;

    public PayBookPresenter(PayBookContract.View bookPageView) {
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mPayQRView = Preconditions.checkNotNull(bookPageView, "tasksView cannot be null!");
        mPayQRView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    /**
     * A failed product load shows the message and turns on the retry view. The success path in
     * showProductionInfo leaves the retry view as it is.
     */
    private void showLoadError(String message) {
        mPayQRView.showErrorMsg(message);
        mPayQRView.setRetryView(true);
    }

    @Override
    public void loadProductionInfo(String productionId) {
        // Clearing first drops an earlier product load that is still running, so only the newest
        // productionId can reach showProduction.
        mCompositeDisposable.clear();
        Disposable disposable = mBookDetailRepository.loadProductionInfo(productionId).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(this::showProductionInfo
                        , throwable -> showLoadError(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    private void showProductionInfo(ProductionDetail productionDetail) {
        mPayQRView.showProduction(productionDetail);
    }

    @Override
    public void loadOrderInfo(String uid, String productionId, String typeName, String fee, int couponPrice, String vipQuery, List<String> lessonList) {
        Disposable disposable = mBookDetailRepository.loadOrderInfo(uid, productionId, typeName, fee, couponPrice, vipQuery, lessonList)
                .subscribeOn(mSchedulerProvider.io()).observeOn(mSchedulerProvider.ui())
                .subscribe(this::showOrderInfo
                        , throwable -> showOrderInfoFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage())));
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadWeChatOrderInfo(String uid, String productionId, String subject, String price, int couponPrice
            , String payType, List<String> lessonList) {
        // The fixed value "APP" is passed to the repository after payType; every other argument is
        // forwarded unchanged.
        Disposable disposable = mBookDetailRepository.loadWeChatOrderInfo(uid, productionId, subject, price, couponPrice, payType, "APP", lessonList)
                .subscribeOn(mSchedulerProvider.io()).observeOn(mSchedulerProvider.ui())
                .subscribe(this::showWechatOrderInfo, throwable -> {
                    showOrderInfoFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    private void showWechatOrderInfo(WeChatPayReq weChatPayReq) {
        mPayQRView.showWechatOrderInfo(weChatPayReq);
    }

    @Override
    public void aliPay(Activity activity, String orderInfo) {
        // payV2 returns its result map directly, so the call is wrapped in a Flowable and run on
        // the io scheduler. A non-empty map is emitted to the view. A null or empty map becomes an
        // error whose message reaches showOrderInfoFailed.
        Disposable disposable = Flowable.create(emitter -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            if (result != null && result.size() > 0) {
                emitter.onNext(result);
            } else {
                emitter.onError(new Exception("支付宝支付失败"));
            }
            // After onError, RxJava ignores this onComplete, so each run ends with either one
            // result or one error.
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(o -> {
                    showAliPayResult(o);
                }, throwable -> {
                    showOrderInfoFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void freeUnlockBook(String uid, int isVip, List<String> lessonList) {
        // uid, isVip and lessonList are forwarded as given. The unlocked UserBook or the error
        // message reaches the view only after the loading view is hidden.
        Disposable disposable = mBookDetailRepository.freeUnlockBook(uid, isVip, lessonList).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(this::showUserBook,
                        throwable -> {
                            showUserBookFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    /**
     * The raw map from payV2 is passed on as an Object, and reading its entries is left to the
     * view.
     */
    private void showAliPayResult(Object o) {
        mPayQRView.showAliPayResult(o);
    }

    private void showOrderInfoFailed(String message) {
        mPayQRView.setLoadingView(false);
        mPayQRView.showOrderInfoFailed(message);
    }

    private void showOrderInfo(String message) {
        mPayQRView.setLoadingView(false);
        mPayQRView.showOrderInfo(message);
    }

    private void showUserBookFailed(String message) {
        mPayQRView.setLoadingView(false);
        mPayQRView.showUserBookFailed(message);
    }

    private void showUserBook(UserBook userBook) {
        mPayQRView.setLoadingView(false);
        mPayQRView.showUserBook(userBook);
    }


}
