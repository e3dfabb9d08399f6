/*
 * Drives the payment screen's order requests through the BookRepository2 singleton and reports
 * each outcome to a PaymentContract view. Every request is subscribed on the io scheduler,
 * observed on the ui scheduler and stored in one CompositeDisposable that hideLoading clears.
 * onPaymentChecked shows and hides progress only on the AliPay path, and handlePayResult decides
 * the outcome from the result code. requestPayment and requestWechatPay both send their error text
 * to showPaymentResult through showPayFailure.
 */
package com.nordarix.ui.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import contract.PaymentContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class PaymentPresenter implements PaymentContract.Presenter {


    private static final String TAG = "gc";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final PaymentContract.View2 view;

    public PaymentPresenter(@NonNull PaymentContract.View2 view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    private void showPayError(String errorMessage) {
        view.showError(errorMessage);
        view.showEmpty(true);
    }


    @Override
    public void showLoading() {
    }

    /**
     * Passes the string emitted by createOrder to showPaymentError unchanged.
     */
    private void showPrepayId(String prepayId) {
        view.showPaymentError(prepayId);
    }


    private void showPayFailure(String failure) {
        view.showPaymentResult(failure);
    }

    @Override
    public void hideLoading() {
        compositeDisposable.clear();
    }

    @Override
    public void onPaymentChecked(String orderNo, boolean isAliPay) {
        // Only the AliPay path shows progress here, and handlePayResult hides it again based on
        // the same flag.
        if (isAliPay) {
            view.showProgress(true);
        }
        Disposable disposable = repository.logoutDevice(orderNo)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result -> handlePayResult(result, isAliPay),
                        throwable -> {
                        // The error path hides progress whatever isAliPay is, and reports through
                        // showPaymentStatus with the same flag that a failed result code uses.
                        view.showProgress(false);
                        view.showPaymentStatus(ErrorMessageUtils.getErrorMessage(throwable.getMessage()), isAliPay);
                });
        compositeDisposable.add(disposable);
    }

    private void handlePayResult(Result result, boolean isAliPay) {
        if (isAliPay){
            view.showProgress(false);
        }
        // Code 200 is the only success. For example, code 500 with a null or empty message sends
        // the fixed fallback text to showPaymentStatus together with isAliPay.
        if (result.getCode() == 200) {
            view.onPaymentStarted();
        } else {
            String message = result.getMessage();
            if (TextUtils.isEmpty(message)){
                message = "支付失败";
            }
            view.showPaymentStatus(message, isAliPay);
        }
    }

    @Override
    public void requestPayment(String remark, String bookIds, String source, String timeArray, int timee, String alias, List<String> selectedIds) {
        // The trade type "NATIVE" is inserted between alias and selectedIds, and the other
        // arguments pass through unchanged. The WeChatPayReq result is handed to showWechatPay via
        // launchWeChatPay.
        Disposable disposable = repository.submitWeChatPay(remark, bookIds, source, timeArray, timee, alias,"NATIVE",selectedIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::launchWeChatPay, throwable -> {
                    showPayFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        compositeDisposable.add(disposable);
    }

    private void launchWeChatPay(WeChatPayReq weChatPayReq) {
        view.showWechatPay(weChatPayReq);
    }

    @Override
    public void requestWechatPay(String subject, String bookIds, String source, String timeArray, int timee, String alias, List<String> selectedIds) {
        // Takes the same arguments as requestPayment minus the trade type, but makes a different
        // repository call, whose string result ends in showPrepayId.
        Disposable disposable = repository.createOrder(subject, bookIds, source, timeArray, timee, alias,selectedIds)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showPrepayId, throwable -> {
                    showPayFailure(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        compositeDisposable.add(disposable);
    }
}
