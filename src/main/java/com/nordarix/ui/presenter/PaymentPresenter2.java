/*
 * Handles a purchase screen's payment flow: it creates course orders, starts Alipay or WeChat
 * payment, queries order details, updates the user's book access after checkout and loads WeChat
 * customer-service details. Network calls go through BookRepository2, and the Alipay call wraps
 * the SDK's blocking PayTask in a Flowable. All work runs on the io scheduler, with results
 * delivered on the ui scheduler. Every subscription joins one CompositeDisposable, and queryOrder
 * and hideLoading clear it, cancelling whatever else is in flight. Results and failures go to
 * small helpers that toggle progress and call the matching PurchaseView method.
 */
package com.nordarix.ui.presenter;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.ProductionDetail;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBook;
import com.calneria.nordarix.model.WXOpenCustomerServiceInfo;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.CryptoUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;

import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;

import contract.PurchaseContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class PaymentPresenter2 implements PurchaseContract.PurchasePresenter {
    private static final String TAG = "nb";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final PurchaseContract.PurchaseView view;

    public PaymentPresenter2(@NonNull PurchaseContract.PurchaseView view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    /**
     * The Alipay result map is passed on as an Object, with no checks on its contents.
     */
    private void showPayResult(Object result) {
        view.showResult(result);
    }

    /**
     * Used only by queryOrder failures.
     */
    private void showPayFailure(String error) {
        view.showError(error);
        view.showEmpty(true);
    }

    @Override
    public void pay(final Activity activity, String orderParam) {
        // Alipay's payV2 blocks, so it runs on the io scheduler
        disposables.add(Flowable.create((FlowableOnSubscribe<Object>) flowableEmitter -> {
            // The SDK task is built with the Activity given to pay, and the order string is passed
            // unchanged.
            PayTask alipay = new PayTask(activity);
            Map<String, String> result = alipay.payV2(orderParam, true);
            // A null or empty result map counts as failure with a fixed message; RxJava ignores
            // onComplete after onError, so the stream ends either way.
            if (result != null && result.size() > 0) {
                flowableEmitter.onNext(result);
            } else {
                flowableEmitter.onError(new Exception("支付宝支付失败"));
            }
            flowableEmitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showPayResult, throwable -> PaymentPresenter2.this.showOrderError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void init() {
        // Progress is shown here and hidden either in showCustomerService or in the error branch.
        view.showProgress(true);
        disposables.add(repository.getCustomerServiceInfo()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showCustomerService, throwable -> {
                    view.showProgress(false);
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                }));
    }

    @Override
    public void queryOrder(String orderNo) {
        // Clearing first cancels every other pending request of this presenter, including a pay or
        // order call still in flight, so only the order query's result reaches the view; its
        // failure goes to showPayFailure.
        disposables.clear();
        disposables.add(repository.getProductionDetail(orderNo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showProductionDetail, throwable -> PaymentPresenter2.this.showPayFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void createCourseOrder(String userId, String businessCode, String isbn, String paperIsbn, int downloaded, String bookName, List<String> videoIds) {
        disposables.add(repository.createOrder(userId, businessCode, isbn, paperIsbn, downloaded, bookName, videoIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showOrderId, throwable -> PaymentPresenter2.this.showOrderError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void checkout(String userId, int accessType, List<String> resultIds) {
        // Success shows the updated UserBook; failure hides progress and passes the mapped message
        // to view.showOrderId.
        disposables.add(repository.updateUserBook(userId, accessType, resultIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBookPurchase, throwable -> PaymentPresenter2.this.showPayPrompt(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void createOrder(String queryId, String businessCode, String identifier, String userId, int downloaded, String bookName, List<String> videoIds) {
        // The channel argument is fixed to "APP", and the returned WeChatPayReq is handed to the
        // view unchanged.
        disposables.add(repository.submitWeChatPay(queryId, businessCode, identifier, userId, downloaded, bookName, "APP", videoIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showWeChatPay, throwable -> PaymentPresenter2.this.showOrderError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    private void showOrderId(String orderId) {
        view.showProgress(false);
        // The new order id is delivered through showWarning.
        view.showWarning(orderId);
    }

    private void showWeChatPay(WeChatPayReq weChatPayReq) {
        view.showWeChatPay(weChatPayReq);
    }

    /**
     * Serves the failures of pay, createCourseOrder and createOrder, hiding progress and showing
     * the mapped message.
     */
    private void showOrderError(String error) {
        view.showProgress(false);
        view.showMessage(error);
    }

    private void showProductionDetail(ProductionDetail detail) {
        view.showProductionDetail(detail);
    }

    private void showBookPurchase(UserBook userBook) {
        view.showProgress(false);
        view.showUserBook(userBook);
    }

    private void showPayPrompt(String warning) {
        view.showProgress(false);
        view.showOrderId(warning);
    }

    private void showCustomerService(Result<WXOpenCustomerServiceInfo> result) {
        view.showProgress(false);
        String error = "拉起微信客服失败，您可以选择其他方式联系客服";
        int code = result.getCode();
        // Any code other than 200 shows the server message, or the fixed fallback when that is
        // empty, and stops.
        if (code != 200){
            String msg = result.getMessage();
            view.showError(TextUtils.isEmpty(msg) ? error : msg);
            return;
        }
        WXOpenCustomerServiceInfo customerService = result.getData();
        // A null data object with code 200 ends silently after progress has been hidden.
        if (customerService != null) {
            try {
                String qrUrl = customerService.getQrUrl();
                String appId = customerService.getCorpId();
                String url = customerService.getUrl();
                String appKey = customerService.getKey();
                // corp id and url arrive encrypted with the returned key
                appId = CryptoUtils.decrypt(appKey, appId);
                url = CryptoUtils.decrypt(appKey, url);
                // qrUrl is forwarded as received; only appId and url are decrypted with the key.
                view.showPayParams(qrUrl, appId, url);
            } catch (GeneralSecurityException e) {
                view.showError(error);
            }
        }
    }

}
