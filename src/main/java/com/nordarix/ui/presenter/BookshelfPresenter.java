/*
 * Handles favorites, bookshelf additions and download-link requests for a LoginContract.Presenter,
 * using BookRepository2 and reporting progress, messages and links back to it. Each request runs
 * off the main thread, delivers on the main thread and is tracked in a CompositeDisposable cleared
 * by hideLoading. The favorites and bookshelf requests turn progress on before calling the
 * repository, and every success and error path turns it off again. Errors from the favorites and
 * link requests go through showFavoriteError, which also puts the view into its empty state.
 */
package com.nordarix.ui.presenter;

import androidx.annotation.NonNull;

import com.calneria.baselibrary.utils.SPUtils;
import com.calneria.nordarix.data.BookRepository2;
import com.calneria.nordarix.event.ErrorEvent;
import com.calneria.nordarix.model.AuthUrl;
import com.calneria.nordarix.net.ErrorMessageUtils;
import com.calneria.nordarix.util.BookPaths;
import com.calneria.nordarix.util.Preconditions;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import contract.LoginContract;

import scheduler.SchedulerProvider;
import scheduler.SchedulerProviders;

public class BookshelfPresenter implements LoginContract.View2 {
    private static final String TAG = "qg";

    @NonNull
    private final LoginContract.Presenter view;

    @NonNull
    private final BookRepository2 dataSource;

    @NonNull
    private final CompositeDisposable subscriptions;

    @NonNull
    private final SchedulerProvider schedulerProvider;

    public BookshelfPresenter(@NonNull LoginContract.Presenter tasksView) {
        dataSource = BookRepository2.getInstance(SPUtils.getApp());
        subscriptions = new CompositeDisposable();
        schedulerProvider = Preconditions.requireNonNullWithMessage(SchedulerProviders.getInstance(), "schedulerProvider cannot be null");

        view = Preconditions.requireNonNullWithMessage(tasksView, "tasksView cannot be null!");
        view.setPresenter(this);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        subscriptions.clear();
    }

    @Override
    public void updateCollectBook(String publishingId, String bookId, boolean collect) {
        // Progress is switched on before the request, and onAddedToFavorites or showFavoriteError
        // switches it off.
        view.showProgress(true);
        Disposable disposable = dataSource.setCollectByPublishing(publishingId, bookId, collect)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::onAddedToFavorites,
                        throwable -> showFavoriteError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    @Override
    public void loadAuthUrl(String publishingId, String bookId) {
        // No progress is shown for this request, yet handleAuthUrl and showFavoriteError both hide
        // progress when it ends.
        Disposable disposable = dataSource.getAuthLink(publishingId, bookId)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::handleAuthUrl,
                        throwable -> showFavoriteError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()))
                );
        subscriptions.add(disposable);
    }

    private void handleAuthUrl(AuthUrl authUrl) {
        view.showProgress(false);
        if (authUrl.isAuth()) {
            // The AuthUrl is changed in place. Its url is replaced by the decrypted value before
            // the same object goes to startDownload, so for auth urls the view receives the
            // decrypted form.
            authUrl.setUrl(BookPaths.decrypt(authUrl.getUrl()));
        }
        view.startDownload(authUrl);
    }

    @Override
    public void addToBookshelf(String publishingId, String bookId, boolean add) {
        view.showProgress(true);
        Disposable disposable = dataSource.addToBookshelf(publishingId, bookId, add)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.mainThread())
                .subscribe(
                        this::showBookshelfResult,
                        throwable -> {
                            // Progress is hidden here and again inside showFavoriteError, which
                            // also shows the error and the empty state.
                            view.showProgress(false);
                            showFavoriteError(ErrorMessageUtils.getErrorMessage(throwable.getMessage()));
                        }
                );
        subscriptions.add(disposable);
    }

    private void showBookshelfResult(Boolean success) {
        view.showProgress(false);
        // The Boolean selects one of two fixed messages for showBookshelfResult.
        view.showBookshelfResult(success ? "已添加到书架" : "添加失败");
    }

    private void onAddedToFavorites(boolean success) {
        // A false value shows the fixed failure text. Otherwise the fixed favorites text is shown and
        // a new ErrorEvent is handed to EventBus.
        view.showProgress(false);
        if (!success) {
            view.showError("添加失败");
            return;
        }
        view.showError("已添加收藏夹");
        // postSticky keeps the event in EventBus, so a subscriber that registers after this still
        // receives it.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new ErrorEvent());
    }

    private void showFavoriteError(String errorMessage) {
        view.showProgress(false);
        view.showError(errorMessage);
        // Every failure routed here also switches the view to its empty state, in addition to the
        // error message.
        view.showEmpty(true);
    }

}
