/*
 * Loads one page of books for a user through getBooksByGrade and hands the list to the object held
 * in view, a BookRecommendContract.Presenter on which this class registers itself with
 * setPresenter. The request runs on the io scheduler and its callbacks run on the ui scheduler.
 * The isInit flag is carried from showRecommendResult into both callbacks, so a progress indicator
 * is only hidden by the call that showed it. hideLoading cancels any pending request.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.model.Book;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import contract.BookRecommendContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

import exception.ApiException;

public class BookHistoryPresenter implements BookRecommendContract.View2 {
    private static final String TAG = "tg";
    @NonNull
    private final BookRepository2 repository;
    @NonNull
    private final CompositeDisposable disposables;
    @NonNull
    private final SchedulerProvider schedulerProvider;
    @NonNull
    private final BookRecommendContract.Presenter view;

    public BookHistoryPresenter(@NonNull BookRecommendContract.Presenter presenter) {
        this.repository = BookRepository2.getInstance(SPUtils.getApp());
        this.disposables = new CompositeDisposable();
        this.schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");
        this.view = Preconditions.requireNonNullWithMessage(presenter, "tasksView cannot be null!");
        this.view.setPresenter(this);
    }

    /**
     * Reached only from onBooksFailed, for failures that are not ApiException, with the message
     * already mapped by ErrorMessageUtils.
     */
    private void onBooksError(String message) {
        this.view.requestRecommendBooks(message);
    }

    /**
     * Progress is hidden only when isInit is true, which matches the only case where
     * showRecommendResult showed it.
     */
    private void onBooksLoaded(boolean isInit, List<Book> list) {
        if (isInit) {
            this.view.showProgress(false);
        }
        // Runs on every success, whether or not isInit was set, so a pull-to-refresh indicator is
        // always stopped before the list is shown.
        this.view.setRefreshing(false);
        this.view.showRecommendBooks(list);
    }

    /**
     * isInit is checked first, so progress is hidden on failure too. An ApiException then ends
     * with setRefreshing(true) and no message. Any other throwable is mapped to a readable message
     * for onBooksError.
     */
    private void onBooksFailed(boolean isInit, Throwable th) {
        if (isInit) {
            this.view.showProgress(false);
        }
        if (th instanceof ApiException) {
            this.view.setRefreshing(true);
            return;
        }
        onBooksError(ErrorMessageUtils.getErrorMessage(th.getMessage()));
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Disposes the pending getBooksByGrade subscription, so neither callback touches the view
        // afterwards. The composite can still accept new requests.
        this.disposables.clear();
    }

    @Override
    public void showRecommendResult(final boolean isInit, String userId, int page) {
        // isInit decides whether a progress indicator appears. The same isInit reaches both
        // callbacks, so only a call that showed progress hides it.
        if (isInit) {
            this.view.showProgress(true);
        }
        // userId and page go to getBooksByGrade unchanged. isInit is final so that both anonymous
        // callbacks can capture it.
        addDisposable(this.repository.getBooksByGrade(userId,page).subscribeOn(this.schedulerProvider.io()).observeOn(this.schedulerProvider.ui()).subscribe(new Consumer() {
            @Override
            public final void accept(Object obj) {
                BookHistoryPresenter.this.onBooksLoaded(isInit, (List) obj);
            }
        }, new Consumer() {
            @Override
            public final void accept(Object obj) {
                BookHistoryPresenter.this.onBooksFailed(isInit, (Throwable) obj);
            }
        }));
    }

    /**
     * Tracks the subscription so that hideLoading can cancel it.
     */
    private void addDisposable(Disposable disposable) {
        this.disposables.add(disposable);
    }
}
