/*
 * Fetches user center data from BookRepository2: the current user, daily task points, the page
 * config, version info and today's sign-in result. Each request subscribes on io, observes on ui
 * and is added to one CompositeDisposable that hideLoading clears. Failure handling differs per
 * request. User sync splits on ServerException2, version checks send a null model on ApiException,
 * and config errors are dropped. The remaining requests pass failures through ErrorMessageUtils to
 * showError.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.NewVersionModel;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.model.UserBean;
import com.calneria.nordarix.model.UserCenterConfigModel;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import contract.UserCenterContract;

import exception.ApiException;
import exception.ServerException2;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class UserCenterPresenter implements UserCenterContract.View2 {
    private static final String TAG = "y9";
    @NonNull
    private final BookRepository2 dataManager;

    @NonNull
    private final UserCenterContract.Presenter view;

    @NonNull
    private final CompositeDisposable disposables;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public UserCenterPresenter(@NonNull UserCenterContract.Presenter view) {
        dataManager = BookRepository2.getInstance(SPUtils.getApp());
        disposables = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        this.view = Preconditions.requireNonNullWithMessage(view, "tasksView cannot be null!");
        // The view receives the presenter through showData only after every field is set.
        this.view.showData(this);
    }

    @Override
    public void syncUserInfo() {
        Disposable d = dataManager.getCurrentUser()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showUser, throwable -> {
                    // A ServerException2 goes to showUserSyncError, and any other failure becomes
                    // a plain error message.
                    if (throwable instanceof ServerException2) {
                        view.showUserSyncError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    } else {
                        view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(d);
    }

    @Override
    public void requestDailyTask() {
        Disposable d = dataManager.getDailyTask()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showResult, throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }

    @Override
    public void requestUserCenterConfig() {
        // A failed config request is swallowed by the empty error consumer, so the view is not
        // called at all.
        Disposable d = dataManager.getUserCenterConfig()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showUserCenterConfig, throwable -> {});
        disposables.add(d);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        disposables.clear();
    }

    @Override
    public void requestNewVersion(boolean isCache) {
        // isCache is not sent to getNewVersion. It is only handed back to showVersionDialog, both
        // on success and on ApiException.
        Disposable d = dataManager.getNewVersion()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(versionModel -> showNewVersion(versionModel,isCache), throwable -> {
                    if (throwable instanceof  ApiException){
                        view.showVersionDialog(null,isCache);
                    }else{
                        view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                    }
                });
        disposables.add(d);
    }

    @Override
    public void showUserCenterEmpty() {
        // The Boolean from signToday decides the view's visibility flag directly.
        Disposable d = dataManager.signToday()
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(this::showBooleanResult,throwable -> view.showError(ErrorMessageUtils.getErrorMessage(throwable.getMessage())));
        disposables.add(d);
    }

    private void showUser(UserBean user) {
        view.showUser(user);
    }

    private void showUserCenterConfig(UserCenterConfigModel  configModel){
        view.showUserCenterConfig(configModel);
    }

    /**
     * The whole Result wrapper is passed on, not just the Integer inside it.
     */
    private void showResult(Result<Integer> result){
        view.showUserPoints(result);
    }

    private void showNewVersion(NewVersionModel model,boolean isCache){
        view.showVersionDialog(model,isCache);
    }

    private void showBooleanResult(Boolean aBoolean){
        view.setUserCenterVisible(aBoolean);
    }
}
