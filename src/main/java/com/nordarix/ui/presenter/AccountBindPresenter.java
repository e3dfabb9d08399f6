/*
 * Drives phone binding: it asks BookRepository2 to send SMS codes and to register a phone number
 * with code, password and referral code, and reports each outcome to a UserContract.View2. Every
 * request runs on the provider's io scheduler, is observed on its ui scheduler and is held in one
 * CompositeDisposable that hideLoading clears. The view receives the presenter during
 * construction, so it must be able to take calls at that point.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;

import contract.UserContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class AccountBindPresenter implements UserContract.Presenter {
    private static final String TAG = "wd";

    @NonNull
    private final UserContract.View2 view;

    @NonNull
    private final BookRepository2 apiRepository;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable disposables;


    /**
     * The view is handed this presenter only after every field is set, so a request it starts from
     * inside showData finds a ready repository and scheduler provider.
     */
    public AccountBindPresenter(@NonNull UserContract.View2 tasksView) {
        apiRepository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.showData(AccountBindPresenter.this);
    }

    @Override
    public void sendSms(String phoneNumber, String type) {
        // The third argument to sendSms is fixed at 0 here. The reply is checked by
        // handleSendSmsResult rather than passed to the view directly.
        disposables.add(apiRepository
                .sendSms(phoneNumber, type, 0)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        data -> handleSendSmsResult(data),
                        throwable -> view.showSendSmsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // clear disposes every pending request but leaves the container open, so later calls can
        // still add new ones. Results of disposed requests never reach the view.
        disposables.clear();
    }

    @Override
    public void requestRegister(String phoneNumber, String smsCode, String password, String referralCode) {
        // Success hands the returned UserBean to showRegistered through showUserInfo. Any failure
        // goes to showError with the text that ErrorMessageUtils makes from the exception message.
        disposables.add(apiRepository
                .register(phoneNumber, smsCode, password, referralCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                        result -> showUserInfo(result),
                        throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))));
    }

    private void showUserInfo(UserBean user) {
        view.showRegistered(user);
    }

    /**
     * Code 200 passes the server message to showSmsSent unchanged. Other codes go to
     * showSendSmsError after ErrorMessageUtils, the same as transport errors.
     */
    private void handleSendSmsResult(Result result) {
        if (result.getCode() == 200) {
            view.showSmsSent(result.getMessage());
        } else {
            view.showSendSmsError(ErrorMessageUtils.getErrorMessage(result.getMessage()));
        }
    }
}
