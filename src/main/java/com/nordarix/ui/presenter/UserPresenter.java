/*
 * Handles the account screen's requests through the BookRepository2 singleton: sending an SMS
 * code, binding a phone number and uploading study history. The constructor registers this object
 * with the view via showData. Every request runs on the io scheduler, calls back on the ui
 * scheduler and is tracked in one CompositeDisposable, so hideLoading cancels whatever is still
 * pending. SMS outcomes are judged by the result code in handleResult, while the upload wraps a
 * progress display around its request.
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

import contract.UserInfoContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class UserPresenter implements UserInfoContract.View2 {

    private static final String TAG = "g2";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final SchedulerProvider schedulerProvider;

    @NonNull
    private final CompositeDisposable compositeDisposable;

    @NonNull
    private final UserInfoContract.Presenter view;

    public UserPresenter(@NonNull UserInfoContract.Presenter view) {
        repository = BookRepository2.getInstance(SPUtils.getApp());
        compositeDisposable = new CompositeDisposable();
        schedulerProvider = Preconditions.checkNotNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.checkNotNullWithMessage(view, "tasksView cannot be null!");
        this.view.showData(this);
    }

    @Override
    public void showLoading() {
    }

    private void showUserInfo(UserBean data) {
        // Hands the UserBean emitted by bindPhone to bindPhoneSuccess.
        view.bindPhoneSuccess(data);
    }

    @Override
    public void hideLoading() {
        compositeDisposable.clear();
    }

    @Override
    public void sendSms(String phoneNumber, String smsType, int channel) {
        // A non-200 result and a thrown error both end in sendSmsFailed, so the view sees a single
        // failure path.
        Disposable disposable = repository.sendSms(phoneNumber, smsType, channel)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(result ->
                        {
                            handleResult(result);
                        },
                        throwable -> {
                            view.sendSmsFailed(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                        });
        compositeDisposable.add(disposable);
    }

    private void handleResult(Result result) {
        // HTTP_OK is 200. On success the server message is shown as is, while a failure message
        // first goes through ErrorMessageUtils, the same mapper used for thrown errors.
        if (result.getCode() == HttpURLConnection.HTTP_OK) {
            view.sendSmsSuccess(result.getMessage());
        } else {
            view.sendSmsFailed(ErrorMessageUtils.getErrorMessage(result.getMessage()));
        }
    }

    @Override
    public void uploadStudyHistory(List<StudyHistoryModel> studyHistoryModels) {
        // Progress is turned on before serializing. showHistorySaved and showHistoryError both
        // turn it off, so every upload that finishes clears it.
        view.showProgress(true);
        // Gson serializes the list on the calling thread; an empty list becomes [] and a null list
        // becomes the JSON text null.
        String json = new Gson().toJson(studyHistoryModels);
        // The JSON string becomes a request body labelled application/json with UTF-8.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        Disposable disposable = repository.uploadStudyHistory(requestBody)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showHistorySaved, throwable ->
                        showHistoryError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        compositeDisposable.add(disposable);
    }

    private void showHistorySaved(String result) {
        view.showProgress(false);
        view.showUploadComplete(result);
    }

    private void showHistoryError(String msg) {
        view.showProgress(false);
        view.showUploadFailed(msg);
    }

    @Override
    public void bindPhone(String token, String phoneNumber, String smsCode, String password) {

        // Binding shows no progress, and its errors go to the general showError.
        Disposable disposable = repository.bindPhone(token, phoneNumber, smsCode, password)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(userBean -> showUserInfo(userBean), throwable ->
                        view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        compositeDisposable.add(disposable);
    }
}
