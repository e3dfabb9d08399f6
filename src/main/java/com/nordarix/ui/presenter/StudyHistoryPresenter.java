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

/**
 * Presenter whose method names differ from its calls: they bind WeChat, log in, verify an SMS
 * code, report progress and upload history. Each result goes to a different view callback.
 */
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
        this.view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void showHistoryAdded(String wxCode, String pageUrl, String historyId) {
        // The boolean result goes straight to setSyncEnabled.
        Disposable subscribe = repository.modifyPassword(wxCode, pageUrl, historyId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showLikeState, throwable -> {
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void showHistoryDeleted(String phone, String phoneCode) {
        // Logs in with phone and code, and the returned user goes to uploadHistory.
        Disposable subscribe = repository.quickLogin(phone, phoneCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showUser, throwable -> {
                    view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void showHistoryUpdated(String phone, String phoneCode, String buyCode) {
        // The emitted value is ignored. On success syncHistory gets back the three arguments that
        // were sent.
        Disposable subscribe = repository.verifySmsCode(phone, phoneCode, buyCode)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(aBoolean -> {
                    view.syncHistory(phone, phoneCode, buyCode);
                }, throwable -> {
                    view.requestHistoryByBook(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void showStudyProgress(String pageUrl, String progress, int timer) {
        // A reply can still fail. handleResult sends non-200 codes to loadHistoryDetail, the same
        // callback as a thrown error.
        Disposable subscribe = repository.sendSms(pageUrl, progress, timer)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::handleResult, throwable -> {
                    view.loadHistoryDetail(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                });
        disposables.add(subscribe);
    }

    @Override
    public void showHistoryList(List<StudyHistoryModel> histories) {
        // Progress is shown before serialising and hidden again by both onHistorySaved and
        // onHistoryError.
        view.showProgress(true);
        // The whole list becomes one JSON array on the calling thread. An empty list gives "[]"
        // and null gives "null".
        String json = new Gson().toJson(histories);
        // Sent as a JSON body with an explicit UTF-8 charset.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Disposable subscribe = repository.uploadStudyHistory(body)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::onHistorySaved,
                        throwable -> onHistoryError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(subscribe);
    }

    private void showUser(UserBean userModel) {
        view.uploadHistory(userModel);
    }

    private void showLikeState(boolean likeState) {
        view.setSyncEnabled(likeState);
    }

    /**
     * Raw Result: only the code and message are read. For 200 the message goes unchanged to
     * deleteHistory. Any other code runs it through ErrorMessageUtils first.
     */
    private void handleResult(Result model) {
        int code = model.getCode();
        if (code == 200) {
            view.deleteHistory(model.getMessage());
        } else {
            view.loadHistoryDetail(ErrorMessageUtils.getErrorMessage(model.getMessage()));
        }
    }

    private void onHistorySaved(String result) {
        view.showProgress(false);
        view.queryHistory(result);
    }

    private void onHistoryError(String message) {
        view.showProgress(false);
        view.removeHistory(message);
    }
}
