/*
 * Drives a QR-code payment screen: it requests an order either as a generic order string or as a
 * WeChat order, then checks the payment outcome by order number and tells the view whether payment
 * succeeded. Each request runs on mSchedulerProvider.io(), delivers its result on
 * mSchedulerProvider.ui(), and is added to a single CompositeDisposable that unsubscribe clears.
 * The constructor registers itself with the view through setPresenter, so the view must exist
 * before the presenter is built.
 */
package com.calneria.nordarix.ui.presenter;

import android.text.TextUtils;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.WeChatPayReq;
import com.calneria.nordarix.net.ExceptionMessageUtils;
import com.calneria.nordarix.ui.contract.PayQrCodeContract;
import com.calneria.nordarix.util.Preconditions;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class PayQrCodePresenter implements PayQrCodeContract.Presenter {
    private static final String TAG = "PayQrCodePresenter";

    private final BookDetailRepository mBookDetailRepository;
    private final PayQrCodeContract.View mPayQRView;
    private final BaseSchedulerProvider mSchedulerProvider;
    /**
     * Collects every request started by the load and check methods so unsubscribe can cancel them
     * together; clear() leaves the container usable, so later calls still get tracked.
     */
    private final CompositeDisposable mCompositeDisposable;

    public PayQrCodePresenter(PayQrCodeContract.View payQRView) {
        // The repository comes from a shared instance built on the application context from
        // SPUtils rather than being passed in.
        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();

        mSchedulerProvider = Preconditions.checkNotNull(SchedulerProvider.getInstance(),
                "schedulerProvider cannot be null");

        mPayQRView = Preconditions.checkNotNull(payQRView, "tasksView cannot be null!");
        // Runs last, after every field is assigned, so anything the view does inside setPresenter
        // sees a fully built presenter.
        mPayQRView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        mCompositeDisposable.clear();
    }

    private void showLoadError(String message) {
        mPayQRView.showErrorMsg(message);
        mPayQRView.setRetryView(true);
    }

    @Override
    public void loadOrderInfo(String userId, String productionId, String productionName,
                              String money, int points, String payType,
                              List<String> extraProductionIds) {
        // On success the order string goes unchanged to the view; on failure the throwable's
        // message is passed through ExceptionMessageUtils.errorMsg before reaching
        // showOrderInfoFailed.
        Disposable disposable = mBookDetailRepository.loadOrderInfo(userId, productionId,
                productionName, money, points, payType, extraProductionIds)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showOrderInfo,
                        throwable -> showOrderInfoFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void loadWeChatOrderInfo(String userId, String productionId, String productionName,
                                    String money, int points, String payType,
                                    List<String> extraProductionIds) {

        // Sends the same order fields plus a fixed "NATIVE" value, receives a WeChatPayReq, and
        // shares the showOrderInfoFailed error path with loadOrderInfo.
        Disposable disposable = mBookDetailRepository.loadWeChatOrderInfo(userId, productionId,
                productionName, money, points, payType, "NATIVE", extraProductionIds)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        this::showWechatOrderInfo,
                        throwable -> showOrderInfoFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()))
                );
        mCompositeDisposable.add(disposable);
    }

    @Override
    public void checkPayResult(String orderNo, boolean isShowResultDialog) {
        // The loading view appears only when a result dialog is wanted, so a quiet background
        // check shows no spinner.
        if (isShowResultDialog) {
            mPayQRView.setLoadingView(true);
        }

        Disposable disposable = mBookDetailRepository.checkPayResult(orderNo)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(
                        result -> showPayResult(result, isShowResultDialog),
                        throwable -> {
                            // Hides the loading view even when it was never shown, then passes the
                            // dialog flag on so the view chooses how to present the failure.
                            mPayQRView.setLoadingView(false);
                            mPayQRView.showPayFailed(ExceptionMessageUtils.errorMsg(throwable.getMessage()), isShowResultDialog);
                        }
                );
        mCompositeDisposable.add(disposable);
    }

    private void showPayResult(Result result, boolean isShowResultDialog) {
        if (isShowResultDialog) {
            mPayQRView.setLoadingView(false);
        }
        // Only code 200 counts as paid; for example code 500 with an empty message reaches
        // showPayFailed with the fixed default text instead of an empty string.
        if (result.getCode() == 200) {
            mPayQRView.showPaySuccess();
        } else {
            String message = result.getMessage();
            mPayQRView.showPayFailed(TextUtils.isEmpty(message) ? "支付失败" : message, isShowResultDialog);
        }
    }

    private void showWechatOrderInfo(WeChatPayReq weChatPayReq) {
        mPayQRView.showWechatOrderInfo(weChatPayReq);
    }

    private void showOrderInfoFailed(String message) {
        mPayQRView.showOrderInfoFailed(message);
    }

    private void showOrderInfo(String orderInfo) {
        mPayQRView.showOrderInfo(orderInfo);
    }
}
