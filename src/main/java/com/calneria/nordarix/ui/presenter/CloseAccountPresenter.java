/*
 * Drives the account-closing screen. It requests an SMS code for a phone number, then submits that
 * code to close the account, and reports each outcome to the view. Both calls run on the IO
 * scheduler, deliver on the UI scheduler and are tracked in a shared CompositeDisposable that
 * unsubscribe clears.
 */
package com.calneria.nordarix.ui.presenter;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookDetailRepository;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.ui.contract.CloseAccountContract;
import com.calneria.nordarix.util.schedulers.BaseSchedulerProvider;
import com.calneria.nordarix.util.schedulers.SchedulerProvider;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import static com.calneria.nordarix.net.ExceptionMessageUtils.errorMsg;
import static com.calneria.nordarix.util.Preconditions.checkNotNull;

public class CloseAccountPresenter implements CloseAccountContract.Presenter {

    private static final String TAG = "CloseAccountPresenter";

    private final BookDetailRepository mBookDetailRepository;

    private final CompositeDisposable mCompositeDisposable;

    private final BaseSchedulerProvider mSchedulerProvider;

    private final CloseAccountContract.View mCloseAccountView;


    /**
     * A null view fails in checkNotNull, and the presenter registers itself with the view before
     * returning.
     */
    public CloseAccountPresenter(CloseAccountContract.View closeAccountView) {

        mBookDetailRepository = BookDetailRepository.getInstance(SPUtils.getApp());
        mCompositeDisposable = new CompositeDisposable();
        mSchedulerProvider = checkNotNull(SchedulerProvider.getInstance(), "schedulerProvider cannot be null");
        mCloseAccountView = checkNotNull(closeAccountView, "tasksView cannot be null!");
        mCloseAccountView.setPresenter(this);
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {

        mCompositeDisposable.clear();
    }


    @Override
    public void closeAccount(String authCode) {

        // Only closeAccount shows the loading view; showLogoutResult and the error handler both
        // turn it off again.
        mCloseAccountView.setLoadingView(true);
        Disposable disposable = mBookDetailRepository.closeAccount(authCode)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showLogoutResult, throwable -> {
                    mCloseAccountView.setLoadingView(false);
                    mCloseAccountView.showErrorMsg(errorMsg(throwable.getMessage()));
                });

        mCompositeDisposable.add(disposable);
    }

    private void showLogoutResult(Result result) {

        mCloseAccountView.setLoadingView(false);
        // Code 200 counts as success. Any other code is a failure even though the request itself
        // completed, and both branches pass the server's message through unchanged.
        if (result.getCode() == 200) {
            mCloseAccountView.closeAccountSuccess(result.getMessage());
        } else {
            mCloseAccountView.closeAccountFailed(result.getMessage());
        }
    }

    @Override
    public void sendSms(String phone, String sms_type) {

        Disposable disposable = mBookDetailRepository.sendSms(phone, sms_type)
                .subscribeOn(mSchedulerProvider.io())
                .observeOn(mSchedulerProvider.ui())
                .subscribe(this::showSendSmsResult, throwable -> {

                    // Transport errors and non-200 results both end in sendSmsFailed, so the view
                    // has a single failure path for the code request.
                    mCloseAccountView.sendSmsFailed(errorMsg(throwable.getMessage()));
                });
        mCompositeDisposable.add(disposable);
    }

    private void showSendSmsResult(Result result) {

        // On success the message is passed as-is, without going through errorMsg.
        if (result.getCode() == 200) {
            mCloseAccountView.sendSmsSuccess(result.getMessage());
        } else {

            mCloseAccountView.sendSmsFailed(errorMsg(result.getMessage()));
        }
    }
}
