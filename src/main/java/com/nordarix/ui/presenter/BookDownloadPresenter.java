/*
 * Runs two account actions, logout and password change, against the shared BookRepository2 and
 * reports their results to a MiscContract.View2. Each request is built on the io scheduler,
 * observed on the ui scheduler and tracked in one CompositeDisposable. The view can cancel all
 * pending work through hideLoading. Logout shows a progress indicator and hides it on every
 * outcome. The password change shows no progress.
 */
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

import contract.MiscContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookDownloadPresenter implements MiscContract.Presenter {
    private static final String TAG = "t7";
    /**
     * Shared repository from BookRepository2.getInstance with the app context; every request in
     * this presenter goes through it.
     */
    @NonNull
    private final BookRepository2 repository;
    /**
     * Holds the subscription of each request so that hideLoading can cancel them all at once.
     */
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final MiscContract.View2 view;

    /**
     * view2 passes through Preconditions.requireNonNullWithMessage before setPresenter is called
     * on it.
     */
    public BookDownloadPresenter(@NonNull MiscContract.View2 view2) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(view2, "tasksView cannot be null!");
        // Called last, so every field is already assigned if the view calls back into this
        // presenter from inside setPresenter.
        this.view.setPresenter(this);
    }

    /**
     * Progress is hidden first. Codes 200 and 400 go to showLogoutResult. Any other code, such as
     * 500, goes to showLogoutError.
     */
    private void onLogoutResult(Result result) {
        this.view.showProgress(false);
        if (result.getCode() == 200 || result.getCode() == 400) {
            this.view.showLogoutResult(result.getMessage());
        } else {
            this.view.showLogoutError(result.getMessage());
        }
    }

    /**
     * Handles a stream error, as opposed to a result code. The throwable's message is mapped by
     * ErrorMessageUtils and goes to showError rather than showLogoutError.
     */
    private void onLogoutFailed(Throwable th) {
        this.view.showProgress(false);
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    /**
     * Does nothing; it exists only to satisfy the contract.
     */
    @Override
    public void showLoading() {
    }

    /**
     * clear() disposes every tracked subscription, so a logout or password change still in flight
     * never reaches the view. The composite stays usable for later requests, which dispose() would
     * not allow.
     */
    @Override
    public void hideLoading() {
        this.disposables.clear();
    }

    @Override
    public void logout() {
        // Both onLogoutResult and onLogoutFailed turn this progress off.
        this.view.showProgress(true);
        // subscribeOn keeps the repository call off the main thread. observeOn delivers both
        // callbacks on the ui scheduler, where the view may be touched.
        addDisposable(this.repository.logout().subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                // The Consumer is raw, so this cast is where an emission of the wrong type would
                // fail with a ClassCastException.
                BookDownloadPresenter.this.onLogoutResult((Result) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                BookDownloadPresenter.this.onLogoutFailed((Throwable) obj);
            }
        }));
    }

    /**
     * phoneNumber, smsCode and password are handed to the repository unchanged, in that order.
     */
    @Override
    public void modifyPassword(final String phoneNumber, String smsCode, String password) {
        // Unlike logout, this shows no progress. A failure only reports an error.
        addDisposable(this.repository.modifyPassword(phoneNumber, smsCode,password).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                BookDownloadPresenter.this.onModifyPasswordResult((Boolean) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                BookDownloadPresenter.this.onModifyPasswordFailed((Throwable) obj);
            }
        }));
    }

    /**
     * The Boolean is unboxed and passed straight on to showModifyPasswordResult.
     */
    private void onModifyPasswordResult(Boolean success) {
        onPasswordModified(success.booleanValue());
    }

    /**
     * No progress was shown for this request, so only the mapped error message reaches the view.
     */
    private void onModifyPasswordFailed(Throwable th) {
        this.view.showError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    private void onPasswordModified(boolean success) {
        this.view.showModifyPasswordResult(success);
    }

    /**
     * Every subscription goes through here, so the single clear() in hideLoading reaches each of
     * them.
     */
    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}
