/*
 * Handles account and study-history requests: password change, quick login by phone code, SMS code
 * checks, SMS sending and study-history upload. Each method runs one repository call on the io
 * scheduler, delivers its result or error text on the ui scheduler, and adds the subscription to
 * one CompositeDisposable that hideLoading clears. Results go to separate view callbacks. sendSms
 * and updateStudyHistory go through helpers that inspect the reply or toggle progress, while the
 * others pass their values straight through.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.StudyHistoryModel;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;

import contract.StudyHistoryContract;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import schedulers.SchedulerProvider;
import schedulers.SchedulerProviders;

public class StudyHistoryPresenter implements StudyHistoryContract.Presenter {

    private static final String TAG = "e8";

    @NonNull
    private final BookRepository2 repository;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final StudyHistoryContract.View2 view;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public StudyHistoryPresenter(@NonNull StudyHistoryContract.View2 view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // Last step, so the view sees a fully built presenter.
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposing here also stops an upload midway, and then showProgress(false) is never called
        // for that upload.
        disposables.clear();
    }

    @Override
    public void modifyPassword(String phoneNumber, String smsCode, String password) {
        // The boolean result goes straight to showPasswordModified.
        Disposable subscribe = repository.modifyPassword(phoneNumber, smsCode, password)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onPasswordModified, throwable -> {
                    // Password and login errors share showError, so the view cannot tell them
                    // apart by callback.
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void quickLogin(String phone, String phoneCode) {
        // Logs in with phone and code, and the returned user goes to showLoginUser.
        Disposable subscribe = repository.quickLogin(phone, phoneCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showUser, throwable -> {
                    // A failed login gives no user object; only the mapped error text reaches the
                    // view.
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void checkSmsCode(String phone, String phoneCode, String smsType) {
        // The emitted value is ignored. On success showSmsCodeChecked gets back the three arguments
        // that were sent.
        Disposable subscribe = repository.verifySmsCode(phone, phoneCode, smsType)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(aBoolean -> {
                    // Echoing the inputs lets the view use them without having kept them itself.
                    view.showSmsCodeChecked(phone, phoneCode, smsType);
                }, throwable -> {
                    view.showSmsCodeCheckError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void sendSms(String phoneNumber, String smsType, int channel) {
        // A reply can still fail. handleResult sends non-200 codes to showSendSmsError, the same
        // callback as a thrown error.
        Disposable subscribe = repository.sendSms(phoneNumber, smsType, channel)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::handleResult, throwable -> {
                    view.showSendSmsError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void updateStudyHistory(List<StudyHistoryModel> histories) {
        view.showProgress(true);
        // A null list serialises to the text null and an empty list to [], and either one is still
        // uploaded.
        String json = new Gson().toJson(histories);
        // This create overload takes the media type first; the body is sent as UTF-8 JSON.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Disposable subscribe = repository.uploadStudyHistory(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onHistorySaved,
                        throwable -> onHistoryError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(subscribe);
    }

    private void showUser(UserBean userModel) {
        view.showLoginUser(userModel);
    }

    private void onPasswordModified(boolean success) {
        // The repository's boolean is passed on whether it is true or false; false is not treated
        // as an error.
        view.showPasswordModified(success);
    }

    /**
     * Raw Result: only the code and message are read. For 200 the message goes unchanged to
     * showSmsSent. Any other code runs it through ErrorMessageUtils first.
     */
    private void handleResult(Result model) {
        int code = model.getCode();
        if (code == 200) {
            // There is no empty check here, so a 200 reply with no message hands null or empty
            // text to showSmsSent.
            view.showSmsSent(model.getMessage());
        } else {
            view.showSendSmsError(ErrorMessageUtils.getErrorMessage(model.getMessage()));
        }
    }

    private void onHistorySaved(String result) {
        view.showProgress(false);
        view.showStudyHistoryUpdated(result);
    }

    private void onHistoryError(String message) {
        view.showProgress(false);
        view.showStudyHistoryUpdateError(message);
    }
}
