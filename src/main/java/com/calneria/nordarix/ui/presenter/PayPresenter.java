/*
 * Presenter for a payment screen that follows the book purchase flow: product details, order data
 * for two payment routes and an Alipay SDK payment. It adds a free VIP unlock that returns updated
 * user data. Requests subscribe on the provider's io scheduler, report on its ui scheduler, and
 * share one CompositeDisposable that unsubscribe clears. loadProductionInfo clears the same
 * container before loading, so it also cancels any order, payment or unlock still in flight. Order
 * and payment failures both end in showOrderInfoFailed, which hides the loading view before
 * showing the message.
 */
package com.calneria.nordarix.ui.presenter;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.PayContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

public class PayPresenter implements PayContract.Presenter {

    private static final String TAG = "PayPresenter";

    private final BookDetailRepository mBookDetailRepository;

    /**
     * Holds every pending request. It is cleared both by unsubscribe and at the start of
     * loadProductionInfo.
     */
    private final CompositeDisposable mCompositeDisposable;

    private final PayContract.View mPayQRView;

    private final BaseSchedulerProvider mSchedulerProvider;

    public PayPresenter(PayContract.View bookPageView) {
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
     * A failed product load shows the message and turns on the retry view. A later successful load
     * does not turn that view off here.
     */
    private void showLoadError(String message) {
        mPayQRView.showErrorMsg(message);
        mPayQRView.setRetryView(true);
    }

    @Override
    public void loadProductionInfo(String productionId) {
        // Clearing first means an older product request that is still running can no longer
        // deliver, so the view only sees the latest productionId.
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
        // Besides the caller's arguments, the repository receives the fixed value "APP" after
        // payType. The WeChatPayReq it returns goes to the view as is.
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
        // payV2 hands back its result map synchronously, so it runs inside a Flowable on the io
        // scheduler. A non-empty map is emitted; a null or empty map becomes an exception carrying
        // a fixed message, which ends in showOrderInfoFailed.
        Disposable disposable = Flowable.create(emitter -> {
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            if (result != null && result.size() > 0) {
                emitter.onNext(result);
            } else {
                emitter.onError(new Exception("支付宝支付失败"));
            }
            // Once onError has fired, RxJava ignores this onComplete, so a run never delivers both
            // a result and an error.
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
    public void freeUnlockVip(String uid, int vipQuery) {
        // vipQuery is forwarded as an int. Success hands the returned UserBean to
        // showFreeUnlockVip and failure goes to showFreeUnlockVipFailed; the loading view is
        // hidden in both cases.
        Disposable disposable = mBookDetailRepository.freeUnlockVip(uid, vipQuery).subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui()).subscribe(this::showFreeUnlockVip,
                        throwable -> {
                            showUnlockVipFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()));
                        });
        mCompositeDisposable.add(disposable);
    }

    private void showFreeUnlockVip(UserBean userBean) {
        mPayQRView.setLoadingView(false);
        mPayQRView.showFreeUnlockVip(userBean);
    }

    private void showUnlockVipFailed(String message) {
        mPayQRView.setLoadingView(false);
        mPayQRView.showFreeUnlockVipFailed(message);
    }

    /**
     * The payV2 map reaches the view untyped, as an Object.
     */
    private void showAliPayResult(Object o) {
        mPayQRView.showAliPayResult(o);
    }

    private void showOrderInfoFailed(String message) {
        mPayQRView.setLoadingView(false);
        mPayQRView.showOrderInfoFailed(message);
    }

    /**
     * The order data from loadOrderInfo arrives as a String. The loading view is hidden before it
     * is passed to the view.
     */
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
