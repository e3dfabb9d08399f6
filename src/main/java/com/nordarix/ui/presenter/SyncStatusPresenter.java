package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Result;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import contract.SplashContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

/**
 * The logout call runs on io, and its result arrives on ui. The subscription is tracked until
 * hideLoading clears it.
 */
public class SyncStatusPresenter implements SplashContract.View2 {
    private static final String TAG = "sf";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final SplashContract.Presenter view;

    public SyncStatusPresenter(@NonNull SplashContract.Presenter presenter) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(presenter, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    /**
     * Progress is hidden first in every case. Codes 200 and 400 both go to logoutSuccess. Any
     * other code, such as 500 or 0, goes to logoutFailed.
     */
    private void onLogoutResult(Result result) {
        this.view.showProgress(false);
        if (result.getCode() == 200 || result.getCode() == 400) {
            this.view.logoutSuccess(result.getMessage());
            return;
        }
        this.view.logoutFailed(result.getMessage());
    }

    private void onLogoutFailed(Throwable th) {
        this.view.showProgress(false);
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // clear() cancels a pending logout call and keeps the composite usable.
        this.disposables.clear();
    }

    @Override
    public void logout() {
        // Both onLogoutResult and onLogoutFailed turn this progress off.
        this.view.showProgress(true);
        addDisposable(this.repository.logout().subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                SyncStatusPresenter.this.onLogoutResult((Result) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                SyncStatusPresenter.this.onLogoutFailed((Throwable) obj);
            }
        }));
    }

    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}
